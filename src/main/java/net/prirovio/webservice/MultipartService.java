/*
 * Supplies one file's bytes, form key, filename and MIME type.
 */
package net.prirovio.webservice;

public interface MultipartService {
	public byte[] getMultipartData();
	
	public String getPostKey();
	public String getFilename();
	public String getMimetype();
}
