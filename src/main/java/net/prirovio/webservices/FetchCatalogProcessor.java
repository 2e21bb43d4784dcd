/*
 * Downloads a catalog from a URL the caller supplies, stores the parsed products in the shared
 * Database, and pulls an optional essence text from the same response. The constructor requires a
 * "url" parameter, and the request body is empty. handleResponse parses the products first and
 * then tries the essence, replying success true once the products are saved.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Product;
import net.prirovio.services.parser.EssenceParser;
import net.prirovio.services.parser.ProductParser;
import net.prirovio.webservice.Processor;

public class FetchCatalogProcessor implements Processor {
    private String _url;
    private Context _context;

    public FetchCatalogProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;
        // containsKey only checks the key, so an entry mapped to null passes here and becomes the
        // URL.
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
        response = FetchMetadataProcessor.loadResponseFromDisk(_context, response, "catalogResponse.txt");

		// parse response
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

        ProductParser parser = new ProductParser();
        List<Product> products = parser.parse(response);

		Database.INSTANCE.saveProducts(products);

        // The essence is optional. Any exception while parsing or saving it is swallowed, and
        // products saved just above stay stored, so the reply is still success true.
        try {
            EssenceParser essenceParser = new EssenceParser();
            String essence = essenceParser.parse(response);
            MyPandoraFactory.INSTANCE.saveEssenceText(essence);
        } catch (Exception ex) {
            // no essence
        }

        reply.put("success", true);
        return reply;
    }
}
