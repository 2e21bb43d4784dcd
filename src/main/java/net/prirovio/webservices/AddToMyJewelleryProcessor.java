/*
 * Adds an item to, or removes it from, a user's jewellery list. The add flag picks one of two URL
 * resources, both formatted with the user ID, and the body is a JSON object with the user and item
 * IDs. handleResponse turns the server's OperationState into a reply map that always carries add
 * and success.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.webservice.Processor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToMyJewelleryProcessor implements Processor {
	
	private String _userId;
	private String _itemId;
	private boolean _add;
	private Context _context; 

	public AddToMyJewelleryProcessor(Context context, final HashMap<String, Object> params) {
		_context = context;
		//Initiate member variables with the params
		if(!params.containsKey("userId") || !params.containsKey("itemNumberId") || !params.containsKey("add")) {
			throw new RuntimeException("Missing parameters");
		}
		
		_userId = (String)params.get("userId");
		_itemId = (String)params.get("itemNumberId");
		_add = (Boolean)params.get("add");
	}

	@Override
	public String getPostRequestUrl() {
		String url = "";
		if(_add) {
			url = _context.getString(R.string.webservice_addtojewelry, _userId);
		} else {
			url = _context.getString(R.string.webservice_removefromjewelry, _userId);
		}
		return url;
	}

	@Override
	public String getPostData() {
		//Send something like this: {"userId":"<user id>","itemNumberId":"<item number>"}
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("userId", _userId);
		map.put("itemNumberId", _itemId);
		
		String post = new JSONObject(map).toString();
		return post;
	}

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		reply.put("add", _add);
		
		//Extract something like this: {"OperationState":1,"OperationExceptionMessage":null}
		try {
			JSONObject json = new JSONObject(response);
			// optInt gives 0 when OperationState is missing, so only an explicit 1 counts as
			// success.
			int operationState = json.optInt("OperationState");
			
			if(operationState == 1) {
				reply.put("success", true);
				return reply;
			} else {
				String msg = json.optString("OperationExceptionMessage");
				if(msg == null)
					msg = "";
				reply.put("msg", msg);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is reached on a state other than 1, with msg set, or on text that does not parse,
		// without msg.
		reply.put("success", false);
		return reply;
	}
}
