/*
 * Turns a catalogue response at data.products.product into Product objects, copying its attribute
 * fields, the size ids and four image URLs built from collection and item number. Required fields
 * use throwing getters, so one product missing any of them ends the loop; products read before it
 * are kept and the error is logged. @range and @newest are optional and default to an empty string
 * and false.
 */
package net.prirovio.services.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.prirovio.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {

    public List<Product> parse(String response) {
        List<Product> productsList = new ArrayList<Product>();

        if (response != null) {
            try {
                JSONObject rootObject = new JSONObject(response);
                JSONObject data = rootObject.getJSONObject("data");
                JSONObject products = data.getJSONObject("products");
                JSONArray productDataList = products.getJSONArray("product");

                for (int t = 0; t < productDataList.length(); t++) {
                    JSONObject itemObject = productDataList.getJSONObject(t);
                    Product product = new Product();
                    product.setItemNumber(itemObject.getString("@id"));
                    product.setBasisItemNumber(itemObject.getString("@baseid"));
                    product.setName(itemObject.getString("@name"));
                    product.setState(itemObject.getString("@state"));
                    product.setCollection(itemObject.getString("@col"));
                    product.setCategory(itemObject.getString("@cat"));
                    product.setSubCollection(itemObject.getString("@subcol"));
                    product.setSubCategory(itemObject.getString("@subcat"));
                    product.setMetal(itemObject.getString("@metal"));
                    product.setMaterial(itemObject.getString("@material"));
                    product.setColor(itemObject.getString("@color"));
                    product.setStone(itemObject.getString("@stone"));
                    product.setReleaseDate(itemObject.getString("@release"));
                    // getInt also takes a numeric string and truncates a decimal toward zero, so
                    // 79.9 becomes 79.
                    product.setPrice(itemObject.getInt("@price"));
                    product.setRange(itemObject.optString("@range"));
                    product.setIsNewest(itemObject.optBoolean("@newest"));
                    product.setUrl(itemObject.getString("@url"));
                    product.setPopularIndex(itemObject.getInt("@pindex"));
                    // Runs before the image URLs are built, so a malformed size entry drops this
                    // product too.
                    product.setSizeIds(parseForSizes(itemObject));
                    // Each URL puts the collection first and the item number second; collection C1
                    // and item 123 give .../C1/640x640/123.png. The four URLs differ only in the
                    // pixel size part.
                    product.setLargeImage(String.format(
                            "http://static.shop.example/consumer/jewellery/%s/640x640/%s.png",
                            product.getCollection(), product.getItemNumber()));
                    product.setLargeThumbnail(String.format(
                            "http://static.shop.example/consumer/jewellery/%s/470x470/%s.png",
                            product.getCollection(), product.getItemNumber()));
                    product.setMediumThumbnail(String.format(
                            "http://static.shop.example/consumer/jewellery/%s/290x290/%s.png",
                            product.getCollection(), product.getItemNumber()));
                    product.setSmallThumbnail(String.format(
                            "http://static.shop.example/consumer/jewellery/%s/135x135/%s.png",
                            product.getCollection(), product.getItemNumber()));

                    productsList.add(product);
                }

            } catch (JSONException e) {
                // Only the message is logged; the caller still gets the products read so far.
                Log.d("JJJ", "ProductParser error " + e.getMessage());
            }
        }

        return productsList;
    }

    private List<String> parseForSizes(JSONObject itemObject) throws JSONException {
        List<String> sizeList = new ArrayList<String>();
        if (itemObject.has("sizes")) {
            // get throws when sizes has no size key, which ends the whole parse through the
            // caller's catch.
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
