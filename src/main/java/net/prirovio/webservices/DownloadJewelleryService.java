/*
 * Runs DownloadJewelleryProcessor on the worker thread; because that processor is a GetRequest,
 * the request is sent as a GET.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class DownloadJewelleryService extends HttpPostService {

	public DownloadJewelleryService() {
		super("DownloadJewelleryService");
	}

	@Override
	protected Processor getProcessor(HashMap<String, Object> params) {
		return new DownloadJewelleryProcessor(getApplicationContext(), params);
	}

}
