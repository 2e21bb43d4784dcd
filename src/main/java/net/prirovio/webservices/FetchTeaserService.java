/*
 * Runs FetchTeaserProcessor through HttpPostService under the name "FetchTeaserService". Each
 * getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class FetchTeaserService extends HttpPostService {
    public FetchTeaserService() {
        super("FetchTeaserService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new FetchTeaserProcessor(getApplicationContext(), parameters);
    }
}
