/*
 * Runs GetShopsProcessor through HttpPostService under the name "GetShopsService". Each
 * getProcessor call builds a new processor from the application context and parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class GetShopsService extends HttpPostService {
    public GetShopsService() {
        super("GetShopsService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new GetShopsProcessor(getApplicationContext(), parameters);
    }
}
