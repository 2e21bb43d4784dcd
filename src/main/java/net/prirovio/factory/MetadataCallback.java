/*
 * Told when the metadata fetch finished or its web service failed.
 */
package net.prirovio.factory;

public interface MetadataCallback {
	void metadataParsed();
	void webserviceFailed();
}
