/*
 * Runs CreateProfileProcessor on the worker thread; the params must hold a channel_key naming a
 * stored Profile.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class CreateProfileService extends HttpPostService {

	public CreateProfileService() {
		super("CreateProfileService");
	}

	@Override
	protected Processor getProcessor(HashMap<String, Object> params) {
		return new CreateProfileProcessor(getApplicationContext(), params);
	}
}
