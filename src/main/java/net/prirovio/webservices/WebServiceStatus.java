package net.prirovio.webservices;

/**
 * Outcome a processor puts in its reply under "status".
 */
public enum WebServiceStatus {
	STATUS_OK,
	STATUS_ERROR
}
