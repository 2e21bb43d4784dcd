/*
 * Runs FetchCatalogProcessor through HttpPostService under the name "FetchCatalogService". Each
 * getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class FetchCatalogService extends HttpPostService {
    public FetchCatalogService() {
        super("FetchCatalogService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new FetchCatalogProcessor(getApplicationContext(), parameters);
    }
}
