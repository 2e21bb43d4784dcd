/*
 * Fetches the country list from a URL held in a string resource and returns the parsed countries
 * under "countries". Parameters are accepted but ignored, the body is empty and nothing is stored.
 * The reply carries no success flag, so callers read the list directly.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.model.Country;
import net.prirovio.services.parser.CountryParser;
import net.prirovio.webservice.Processor;

public class FetchCountriesProcessor implements Processor {
    private Context _context;

    public FetchCountriesProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;
    }

    @Override
    public String getPostRequestUrl() {
        return _context.getString(R.string.webservice_countries);
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {

        response = FetchMetadataProcessor.loadResponseFromDisk(_context, response, "countriesResponse.txt");

		// parse response
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

        List<Country> countries = new ArrayList<Country>();
        CountryParser parser = new CountryParser();
        // The parser's list replaces the empty one made above, so the reply holds whatever
        // CountryParser returns.
        countries = parser.parse(response);

		reply.put("countries", countries);
        return reply;
    }
}
