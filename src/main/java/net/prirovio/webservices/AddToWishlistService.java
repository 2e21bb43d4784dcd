/*
 * Runs AddToWishlistProcessor on the worker thread and gives it the application context for
 * reading URL string resources.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class AddToWishlistService extends HttpPostService {

	public AddToWishlistService() {
		super("AddToWishlistService");
	}

	@Override
	protected Processor getProcessor(HashMap<String, Object> params) {
		return new AddToWishlistProcessor(getApplicationContext(), params);
	}
}
