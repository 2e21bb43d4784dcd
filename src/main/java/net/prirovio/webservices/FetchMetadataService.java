/*
 * Runs FetchMetadataProcessor through HttpPostService under the name "FetchMetadataService". Each
 * getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class FetchMetadataService extends HttpPostService {
    public FetchMetadataService() {
        super("FetchMetadataService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters)  {
        return new FetchMetadataProcessor(getApplicationContext(), parameters);
    }
}
