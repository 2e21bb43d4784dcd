/*
 * Turns a store-locator JSON response into one Shop per entry of the top-level StoreList array.
 * The opt getters give an empty string for a missing text field and NaN for a missing coordinate.
 * A null response or absent array gives an empty list; a bad entry ends the loop but keeps the
 * shops already read.
 */
package net.prirovio.services.parser;

import java.util.ArrayList;
import java.util.List;

import net.prirovio.model.Shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser {
	
	public List<Shop> parse(String response) {
		List<Shop> shopList = new ArrayList<Shop>();
		
		if(response!=null) {
			try {
				JSONObject rootObject = new JSONObject(response);
				
				JSONArray storeList = rootObject.optJSONArray("StoreList");
				if(storeList!=null) {
					for(int t=0;t<storeList.length();t++) {
						JSONObject storeObject = storeList.getJSONObject(t);
						
						Shop shop = new Shop();
						shop.setCity(storeObject.optString("City"));
						shop.setCountry(storeObject.optString("Country"));
						shop.setEmail(storeObject.optString("Email"));
						shop.setId(storeObject.optString("Id"));
						shop.setInternationalStoreId(storeObject.optString("InternationalStoreId"));
						shop.setLatitude(storeObject.optDouble("Latitude"));
						shop.setLongitude(storeObject.optDouble("Longitude"));
						shop.setName(storeObject.optString("Name"));
						shop.setPhone(storeObject.optString("Phone"));
						shop.setPostalCode(storeObject.optString("PostalCode"));
						shop.setState(storeObject.optString("State"));
						shop.setStreet(storeObject.optString("Street"));
						shop.setType(storeObject.optString("Type"));
						String website = storeObject.optString("WebSite");
						// A JSON null comes back from optString as the text "null", so it is
						// turned into a real null here.
						if("null".equals(website)) {
							website = null;
						}
						shop.setWebsite(website);
						
						
						shopList.add(shop);
					}
				}
				
			} catch(JSONException e) {
				
			}
		}
		
		return shopList;
	}
	
}
