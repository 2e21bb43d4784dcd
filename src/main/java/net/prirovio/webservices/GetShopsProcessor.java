/*
 * Looks up shops near a location. The required "location" parameter must be an android Location,
 * and its latitude and longitude fill the placeholders of a URL string resource. The body is empty
 * and the response goes straight to LocationParser. The reply holds only the "shops" list, with no
 * success flag or message.
 */
package net.prirovio.webservices;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.model.Shop;
import net.prirovio.services.parser.LocationParser;
import net.prirovio.webservice.GetRequest;
import net.prirovio.webservice.Processor;

public class GetShopsProcessor implements Processor, GetRequest {
    private Context _context;
    private Location _location;

    public GetShopsProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;
        if (!parameters.containsKey("location")) {
            throw new RuntimeException("Missing parameters");
        }

        // The cast throws ClassCastException if the value is not a Location. A null value passes
        // here and fails only when the URL is built.
        _location = (Location) parameters.get("location");
    }

    @Override
    public String getPostRequestUrl() {
        String url = _context.getString(R.string.webservice_getstores, _location.getLatitude(), _location.getLongitude());
        return url;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

        List<Shop> shops = new ArrayList<Shop>();
        LocationParser parser = new LocationParser();
        shops = parser.parse(response);

        reply.put("shops", shops);
        return reply;
    }
}
