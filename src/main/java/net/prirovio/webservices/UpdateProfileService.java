package net.prirovio.webservices;

import java.util.HashMap;

import net.prirovio.webservice.HttpPostService;
import net.prirovio.webservice.Processor;

/**
 * Builds a new UpdateProfileProcessor on the application context for each parameter map it
 * receives.
 */
public class UpdateProfileService extends HttpPostService {

    public UpdateProfileService() {
        super("UpdateProfileService");
    }

    @Override
    protected Processor getProcessor(HashMap<String,Object> parameters) {
        return new UpdateProfileProcessor(getApplicationContext(), parameters);
    }
}
