/*
 * Runs PerformAppCheckProcessor through HttpPostService under the name "PerformAppCheckService".
 * Each getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class PerformAppCheckService extends HttpPostService {
	
    public PerformAppCheckService() {
        super("PerformAppCheckService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters)  {
        return new PerformAppCheckProcessor(getApplicationContext(), parameters);
    }
}
