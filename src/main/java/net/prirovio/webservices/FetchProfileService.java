/*
 * Runs FetchProfileProcessor through HttpPostService under the name "FetchProfileService". Each
 * getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class FetchProfileService extends HttpPostService {
    public FetchProfileService() {
        super("FetchProfileService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new FetchProfileProcessor(getApplicationContext(), parameters);
    }
}
