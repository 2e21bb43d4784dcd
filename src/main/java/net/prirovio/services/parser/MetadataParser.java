/*
 * Reads data.groups.group into a two-level map from group @key to a map of item @key to value. The
 * PriceRanges group stores its lower and upper bounds joined by a semicolon, with a dash for a
 * blank bound; other groups store @value directly.
 */
package net.prirovio.services.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataParser {
	
	public Map<String, Map<String, String>> parse(String response) {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String,String>>();
		
		if(response!=null) {
			try {
				JSONObject rootObject = new JSONObject(response);
				JSONObject data = rootObject.getJSONObject("data");
				JSONObject groups = data.getJSONObject("groups");
				JSONArray groupData = groups.getJSONArray("group");
				for(int t=0;t<groupData.length();t++) {
					JSONObject group = groupData.getJSONObject(t);
					String key = group.getString("@key");
					Map<String, String> submap = new HashMap<String, String>();
					// The submap is added before it is filled, so after a JSONException the groups
					// and items already read stay in the result.
					map.put(key, submap);
					boolean priceRange = key.equals("PriceRanges");
					
					// Every group's item must be an array; anything else throws and stops the
					// parse.
					JSONArray itemData = group.getJSONArray("item");
					
					for(int q=0;q<itemData.length();q++) {
						JSONObject item = itemData.getJSONObject(q);
						if(priceRange) {
							String lower = item.getString("@lowervalue");
							String higher = item.getString("@uppervalue");
							if(lower == null || lower.trim().equals("")) {
								lower = "-";
							} 
							if(higher == null || higher.trim().equals("")) {
								higher = "-";
							}
							// Example: lower 100 and blank upper give "100;-".
							String priceRangeValue = lower+";"+higher;
							submap.put(item.getString("@key"), priceRangeValue);
						} else {
							submap.put(item.getString("@key"), item.getString("@value"));
						}
					}
					
					
				}
				
			} catch(JSONException e) {
				
			}
		}
		
		return map;
	}

}
