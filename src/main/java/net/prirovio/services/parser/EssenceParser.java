/*
 * Pulls one text out of a JSON response: the cdata-section of the item nested at
 * data.texts.item.item, taken only when that item's @key is ExpressTheEssenceOfYou. A null
 * response, another key, a missing level or unreadable JSON all give an empty string.
 */
package net.prirovio.services.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssenceParser {

    public String parse(String response) {
        String essenceText = "";
        if (response == null) {
            essenceText = "";
        } else {
            try {
                JSONObject rootObject = new JSONObject(response);
                JSONObject data = rootObject.getJSONObject("data");
                JSONObject texts = data.getJSONObject("texts");
                // A missing level makes getJSONObject throw, and the catch below then leaves the
                // result empty.
                JSONObject item = texts.getJSONObject("item").getJSONObject("item");
                if (item != null && item.optString("@key", "").equals("ExpressTheEssenceOfYou")) {
                    essenceText = item.optString("#cdata-section", "");
                    Log.e("", "found essencetext = " + essenceText);

                }
            } catch (Exception e) {
                Log.e("", "cannot find essencetext");
            }
        }
        return essenceText;
    }

    private List<String> parseForSizes(JSONObject itemObject) throws JSONException {
        List<String> sizeList = new ArrayList<String>();
        if (itemObject.has("sizes")) {
            if (itemObject.getJSONObject("sizes").get("size") instanceof JSONArray) {
                JSONArray sizesArray = itemObject.getJSONObject("sizes").getJSONArray("size");

                for (int q = 0; q < sizesArray.length(); q++) {
                    String id = sizesArray.getJSONObject(q).getString("@id");
                    sizeList.add(id);
                }
            } else {
                String id = itemObject.getJSONObject("sizes").getJSONObject("size").getString("@id");
                sizeList.add(id);
            }
        }
        return sizeList;
    }
}
