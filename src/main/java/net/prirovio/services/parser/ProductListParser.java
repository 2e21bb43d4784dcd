/*
 * Collects the ItemNumber of each entry in the top-level ProductList array, in order. An entry
 * without one adds an empty string; null or unreadable input gives an empty or partial list.
 */
package net.prirovio.services.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListParser {
	
	public List<String> parse(String response) {
		List<String> productsList = new ArrayList<String>();
		
		if(response!=null) {
			try {
				JSONObject rootObject =  new JSONObject(response);
				JSONArray productDataList = rootObject.getJSONArray("ProductList");
				for(int t=0;t<productDataList.length();t++) {
					JSONObject itemObject = productDataList.getJSONObject(t);
					String itemNumber = itemObject.optString("ItemNumber");
					productsList.add(itemNumber);
				}
				
			} catch(JSONException e) {
				
			}
		}
		
		return productsList;
	}
	
	
}
