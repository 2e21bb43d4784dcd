/*
 * Fetches a user's wishlist from a URL resource formatted with the user ID. The GetRequest marker
 * makes HttpPostService send it as a GET with the empty body. handleResponse parses the text into
 * strings with ProductListParser and stores them through Database.INSTANCE.saveWishlist.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.database.Database;
import net.prirovio.services.parser.ProductListParser;
import net.prirovio.webservice.GetRequest;
import net.prirovio.webservice.Processor;

public class DownloadWishlistProcessor implements Processor, GetRequest {
	
	private String _userId;
	private Context _context;
	

	public DownloadWishlistProcessor(Context context, HashMap<String, Object> params) {
		_context = context;
		//Initiate member variables with the params
		
		if(!params.containsKey("userId")) {
			throw new RuntimeException("Missing parameters");
		}
		
		_userId = (String)params.get("userId");
	}

	@Override
	public String getPostRequestUrl() {
		
		String url = _context.getString(R.string.webservice_wishlist, _userId);
		
		return url;
	}

	@Override
	public String getPostData() {
		return "";
	}

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		
		
        ProductListParser listParser = new ProductListParser();
		List<String> list = listParser.parse(response);
		
		//Save list to database.
		Database.INSTANCE.saveWishlist(list);
			
		// success is true whenever parsing and saving return without throwing; no state is read
		// from the response.
		reply.put("success", true);
		return reply;
	}

}
