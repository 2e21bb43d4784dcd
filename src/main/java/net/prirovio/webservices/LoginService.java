/*
 * Runs LoginProcessor through HttpPostService under the name "LoginService". Each getProcessor
 * call builds a new processor from the application context and parameters.
 */
package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

public class LoginService extends HttpPostService {
	
    public LoginService() {
    	super("LoginService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new LoginProcessor(getApplicationContext(), parameters);
    }
}
