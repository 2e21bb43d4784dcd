/*
 * Fetches a teaser document from a URL the caller supplies and pulls out a single image address
 * with plain string searches, not an XML parser. The reply holds success true and the extracted
 * "url", or success false alone when the markers are missing.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.webservice.Processor;

public class FetchTeaserProcessor implements Processor {
    private String _url;
    private Context _context;

    public FetchTeaserProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;
        // containsKey only checks the key, so an entry mapped to null is accepted and later
        // returned as the URL.
        if (!parameters.containsKey("url")) {
            throw new RuntimeException("Missing parameter url");
        }

        _url = (String) parameters.get("url");
    }

    @Override
    public String getPostRequestUrl() {
        return _url;
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {
        response = FetchMetadataProcessor.loadResponseFromDisk(_context, response, "teaserResponse.txt");
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

        String urlStart = "<image url=\"";
        String urlEnd = "\" />";

        // Takes the text between the first `<image url="` (12 characters) and the first `" />`
        // after it. For example, `<image url="a.jpg" />` gives "a.jpg"; without both the reply
        // has success false and no url.
        int startIndex = response.indexOf(urlStart);
        // Starting the search after the opening marker keeps an earlier `" />` from closing the
        // match. With no opening marker the search still runs from index 11, and the check below
        // rejects it.
        int endIndex = response.indexOf(urlEnd, startIndex + urlStart.length());
        if (startIndex < 0 || endIndex < 0) {
            reply.put("success", false);
            return reply;
        }

        String url = response.substring(startIndex + urlStart.length(), endIndex);

        reply.put("success", true);
        reply.put("url", url);
        
        return reply;
    }
}
