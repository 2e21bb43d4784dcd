/*
 * Fetches metadata from a URL the caller supplies, parses it into a map of maps, and stores it in
 * the shared Database before replying success true. It also holds the static loadResponseFromDisk
 * hook, which the other fetch processors here call on each response before parsing it.
 */
package net.prirovio.webservices;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.database.Database;
import net.prirovio.services.parser.MetadataParser;
import net.prirovio.webservice.Processor;

public class FetchMetadataProcessor implements Processor {
	private Context _context;
    private String _url;

    public FetchMetadataProcessor(Context context, HashMap<String, Object> parameters) {
		_context = context;
        if (!parameters.containsKey("url")) {
            throw new RuntimeException("Missing parameter url");
        }

        _url = (String) parameters.get("url");
    }

    @Override
    public String getPostRequestUrl() {
        // Logs the URL at error level, with an empty tag, each time the URL is asked for.
        Log.e("", "URL = " + _url);
        return _url;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {

        response = loadResponseFromDisk(_context, response, "metadataResponse.txt");

		// parse response
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

		MetadataParser parser = new MetadataParser();
		Map<String, Map<String, String>> metadata = parser.parse(response);

		Database.INSTANCE.saveMetadata(metadata);

		reply.put("success", true);
        return reply;
    }

    /**
     * Hands back oldResponse unchanged. Context and filename play no part, so callers parse
     * exactly the response they received.
     */
    public static String loadResponseFromDisk(Context context, String oldResponse, String filename) {
		return oldResponse;
	}
}
