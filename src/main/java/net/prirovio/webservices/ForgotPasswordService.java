/*
 * Runs ForgotPasswordProcessor through HttpPostService under the name "ForgotPasswordService".
 * Each getProcessor call builds a new processor from the application context and the caller's
 * parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class ForgotPasswordService extends HttpPostService {
    public ForgotPasswordService() {
        super("ForgotPasswordService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new ForgotPasswordProcessor(getApplicationContext(), parameters);
    }
}
