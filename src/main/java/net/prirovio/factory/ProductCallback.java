/*
 * Receives catalog completion, a found teaser URL, and product lists.
 */
package net.prirovio.factory;

import java.util.List;

import net.prirovio.model.Product;

public interface ProductCallback {
	void catalogParsed();
	void teaserFound(String url);
	void products(List<Product> items);
}
