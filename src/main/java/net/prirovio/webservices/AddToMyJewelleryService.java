/*
 * Runs AddToMyJewelleryProcessor on the worker thread and gives it the application context for
 * reading URL string resources.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class AddToMyJewelleryService extends HttpPostService {

	public AddToMyJewelleryService() {
		super("AddToMyJewelleryService");
	}

	@Override
	protected Processor getProcessor(HashMap<String, Object> params) {
		return new AddToMyJewelleryProcessor(getApplicationContext(), params);
	}

}
