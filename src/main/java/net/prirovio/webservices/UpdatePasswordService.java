/*
 * Runs UpdatePasswordProcessor through HttpPostService under the name "UpdatePasswordService".
 * Each getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class UpdatePasswordService extends HttpPostService {
	
    public UpdatePasswordService() {
        super("UpdatePasswordService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new UpdatePasswordProcessor(getApplicationContext(), parameters);
    }
}
