/*
 * Runs FetchCountriesProcessor through HttpPostService under the name "FetchCountriesService".
 * Each getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class FetchCountriesService extends HttpPostService {
    public FetchCountriesService() {
        super("FetchCountriesService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new FetchCountriesProcessor(getApplicationContext(), parameters);
    }
}
