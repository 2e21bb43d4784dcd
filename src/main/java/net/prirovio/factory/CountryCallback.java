/*
 * Gets the sorted country list, or null when the fetch failed.
 */
package net.prirovio.factory;

import java.util.List;

import net.prirovio.model.Country;

public interface CountryCallback {
	void countries(List<Country> results);
}
