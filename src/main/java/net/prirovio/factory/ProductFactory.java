/*
 * Singleton that starts the metadata, catalog and teaser web services and routes each reply, by
 * service ID, to the listener held weakly for that kind. It also reads products, categories and
 * filter metadata from the database. Each start method stores its listener in its own slot before
 * calling the service helper, so a later call of the same kind replaces the earlier listener.
 * getMetadata caches each metadata list per type, and convertValues copies a product with six
 * coded fields replaced by names from a lookup built once from those lists.
 */
package net.prirovio.factory;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.database.Database;
import net.prirovio.model.Product;
import net.prirovio.webservice.ServiceHelper;
import net.prirovio.webservice.ServiceHelperCallback;
import net.prirovio.webservices.FetchCatalogService;
import net.prirovio.webservices.FetchMetadataService;
import net.prirovio.webservices.FetchTeaserService;

import org.apache.http.message.BasicNameValuePair;

public enum ProductFactory implements ServiceHelperCallback {
	INSTANCE;
	
	private static final String tag = "ProductFactory";
	
	private WeakReference<ProductCallback> _callback;
	private WeakReference<ProductCallback> _parseCallback;
	private WeakReference<ProductCallback> _teaserCallback;
	private WeakReference<MetadataCallback> _metadataCallback;
	/**
	 * Nothing in this class clears this cache, so each type's list is read from the database once
	 * per process.
	 */
	private Map<Metadata, List<BasicNameValuePair>> _metadata = new HashMap<Metadata, List<BasicNameValuePair>>();
	/**
	 * Per-type lookup used by convertValues and built lazily by createMetadataMap; it stays null
	 * while any of the six lists it needs is null.
	 */
	private Map<Metadata, Map<String, String>> _metadataAsMap = null;
	
	/**
	 * Only records the listener weakly; no fetch starts here.
	 */
	public void getProducts(Context context, ProductCallback callback) {
		_callback = new WeakReference<ProductCallback>(callback);
	}
	
	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
		// IDs match those passed to newService below: 14 for metadata, 1 for catalog, 2 for
		// teaser.
		if (serviceID == 14) {
			if (_metadataCallback != null) {
				MetadataCallback callback = _metadataCallback.get();
				if (callback != null) {
					callback.metadataParsed();
				}
			}
		} else if (serviceID == 1) {
			if (_parseCallback != null) {
				ProductCallback callback = _parseCallback.get();
				if (callback != null) {
					callback.catalogParsed();
				}
			}
		} else if (serviceID == 2) {
			if (_teaserCallback != null) {
				ProductCallback callback = _teaserCallback.get();
				// The listener is called only when the reply's success entry is Boolean TRUE; a
				// missing or false entry is dropped without notice.
				if (callback != null && Boolean.TRUE.equals(reply.get("success"))) {
					callback.teaserFound((String)reply.get("url"));
				}
			}			
		}
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
		// Only metadata failures reach a listener; catalog and teaser failures are logged and
		// nothing else.
		if (serviceID == 14 && _metadataCallback != null) {
			MetadataCallback callback = _metadataCallback.get();
			if (callback != null) {
				callback.webserviceFailed();
			}
		}
		Log.wtf(tag, "Webservice failed!");
	}
	
	
	
	public List<Product> getFrontpageItems() {
		List<Product> products = Database.INSTANCE.getProducts(52, true);
		return products;
	}

	public void parseMetadata(Context context, String selectedCountryCategoryUrl, MetadataCallback callback) {
		_metadataCallback = new WeakReference<MetadataCallback>(callback);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", selectedCountryCategoryUrl);
    	ServiceHelper.INSTANCE.newService(context, 14, params, this, FetchMetadataService.class);
	}

	public void parseCatalog(Context context, String selectedCountryCatalogUrl, ProductCallback callback) {
		// Replaces any earlier catalog listener; the URL reaches the service under the key url.
		_parseCallback = new WeakReference<ProductCallback>(callback);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", selectedCountryCatalogUrl);
    	ServiceHelper.INSTANCE.newService(context, 1, params, this, FetchCatalogService.class);
	}
	
	public void getTeaser(Context context, String selectedTeaserUrl, ProductCallback callback) {
		_teaserCallback = new WeakReference<ProductCallback>(callback);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", selectedTeaserUrl);
    	ServiceHelper.INSTANCE.newService(context, 2, params, this, FetchTeaserService.class);
	}

	public List<BasicNameValuePair> getCategories() {
		return Database.INSTANCE.getCategories();
	}

	public List<BasicNameValuePair> getMetadata(Metadata type) {
		// Callers share the cached list object, so the price sort runs once per type.
		List<BasicNameValuePair> metadata = _metadata.get(type);
		if (metadata == null) {
			metadata = Database.INSTANCE.getMetadata(type);
			if (type == Metadata.PRICE) {
				// "Any" first, then "Under", then numeric ranges by lower bound, "Over" last
	        	Collections.sort(metadata, new Comparator<BasicNameValuePair>() {
	
					@Override
					public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
						// Starting at -1 puts a left value containing Any first, even when both
						// contain Any; a left Under against a right value without Any also stays
						// -1, so Under comes before ranges and Over.
						int ret = -1;
						String leftValue = lhs.getValue();
						String rightValue = rhs.getValue();
						if (! leftValue.contains("Any")) {
							if (rightValue.contains("Any")) {
								ret = 1;
							} else if (! leftValue.contains("Under")) {
								if (leftValue.contains("Over")) {
									ret = 1;
								} else if (rightValue.contains("Under")) {
									ret = 1;
								} else if (rightValue.contains("Over")) {
									// Any negative result means left before right, so -11 orders a
									// range before Over just as -1 would.
									ret = -11;
								} else {
									// Both values must contain a dash here; the text before it is
									// the lower bound, e.g. "50 - 100" against "100 - 200"
									// compares 50 with 100 and returns -1.
									leftValue = leftValue.substring(0, leftValue.indexOf("-")).trim();
									rightValue = rightValue.substring(0, rightValue.indexOf("-")).trim();
									try {
										int realLeftValue = Integer.parseInt(leftValue);
										int realRightValue = Integer.parseInt(rightValue);
										if (realLeftValue < realRightValue) {
											ret = -1;
										} else if (realLeftValue == realRightValue) {
											ret = 0;
										} else {
											ret = 1;
										}
									} catch (Exception e) {
										// A lower bound that is not an integer makes the pair
										// compare equal.
										ret = 0;
									}
								}
							}
						}
						return ret;
					}
					
				});
			}
			_metadata.put(type, metadata);
		}
		return metadata;
	}

	/**
	 * Each type pairs a label string with a table column name.
	 */
	public enum Metadata {
		PRICE("PriceRanges", "item_range"),
		COLLECTION("Collection", "item_collection"),
		METAL("Metal", "item_metal"),
		STONE("Stone", "item_stone"),
		MATERIAL("Material", "item_material"),
		COLOR("Color", "item_color"),
		CATEGORY("Category", "item_category")
		;
		
		private String _val;
		private String _column;
		
		Metadata(String val, String tableColumn) {
			_val = val;
			_column = tableColumn;
		}
		
		public String getValue() {
			return _val;
		}
		
		public String getColumn() {
			return _column;
		}
	}

	public Product convertValues(Product product) {
		// Builds the lookup on first use; createMetadataMap checks again under its lock.
		if (_metadataAsMap == null) {
			createMetadataMap();
		}
		
		// Returns a new Product and leaves the argument unchanged; fields outside the six mapped
		// types, category included, are copied as they are.
		Product prod = new Product();
		
		prod.setBasisItemNumber(product.getBasisItemNumber());
		prod.setCategory(product.getCategory());
		prod.setCollection(getMappedValue(Metadata.COLLECTION, product.getCollection()));
		prod.setColor(getMappedValue(Metadata.COLOR, product.getColor()));
		prod.setDetails(product.getDetails());
		prod.setIsNewest(product.isNewest());
		prod.setItemNumber(product.getItemNumber());
		prod.setLargeImage(product.getLargeImage());
		prod.setLargeThumbnail(product.getLargeThumbnail());
		prod.setMaterial(getMappedValue(Metadata.MATERIAL, product.getMaterial()));
		prod.setMediumThumbnail(product.getMediumThumbnail());
		prod.setMetal(getMappedValue(Metadata.METAL, product.getMetal()));
		prod.setName(product.getName());
		prod.setPopularIndex(product.getPopularIndex());
		prod.setPrice(product.getPrice());
		prod.setRange(getMappedValue(Metadata.PRICE, product.getRange()));
		prod.setReleaseDate(product.getReleaseDate());
		prod.setSmallThumbnail(product.getSmallThumbnail());
		prod.setState(product.getState());
		
		String stone = product.getStone();
		// A value such as "3|7" becomes the name for 3, a comma and a space, then the name for 7;
		// each part goes through the lookup on its own.
		if (stone.contains("|")) {
			String[] stones = stone.split("\\|");
			// A value made only of separators splits to an empty array, so it is kept unchanged.
			if (stones.length > 0) {
				stone = "";
				for (String s : stones) {
					if (stone.length() > 0) {
						stone += ", ";
					}
					stone += getMappedValue(Metadata.STONE, s);
				}
			}
		} else {
			stone = getMappedValue(Metadata.STONE, stone);
		}
		prod.setStone(stone);
		prod.setSubCategory(product.getSubCategory());
		prod.setSubCollection(product.getSubCollection());
		prod.setUrl(product.getUrl());
		
		return prod;
	}

	/**
	 * Falls back to the code itself when the type has no map or the code has no entry, so unknown
	 * codes come through unchanged.
	 */
	private String getMappedValue(Metadata type, String mappingValue) {
		Map<String, String> map = _metadataAsMap.get(type);
		String value = null;
		if (map != null) {
			value = map.get(mappingValue);
		}
		
		if (value == null) {
			value = mappingValue;
		}
		
		return value;
	}

	/**
	 * Synchronized with a second null check so concurrent first calls build the lookup once; the
	 * field is set only after all six maps are filled, and if any list is null nothing is stored
	 * and the next call tries again.
	 */
	private synchronized void createMetadataMap() {
		if (_metadataAsMap == null) {
			List<BasicNameValuePair> collection = getMetadata(Metadata.COLLECTION);
			List<BasicNameValuePair> color = getMetadata(Metadata.COLOR);
			List<BasicNameValuePair> material = getMetadata(Metadata.MATERIAL);
			List<BasicNameValuePair> metal = getMetadata(Metadata.METAL);
			List<BasicNameValuePair> price = getMetadata(Metadata.PRICE);
			List<BasicNameValuePair> stone = getMetadata(Metadata.STONE);
			
			if (collection != null && color != null && material != null && metal != null && price != null && stone != null) {
				Map<Metadata, Map<String, String>> datamap = new HashMap<Metadata, Map<String,String>>();
				
				Map<String, String> map = createMapFromList(collection);
				datamap.put(Metadata.COLLECTION, map);
				
				map = createMapFromList(color);
				datamap.put(Metadata.COLOR, map);
				
				map = createMapFromList(material);
				datamap.put(Metadata.MATERIAL, map);
				
				map = createMapFromList(metal);
				datamap.put(Metadata.METAL, map);

				map = createMapFromList(price);
				datamap.put(Metadata.PRICE, map);
				
				map = createMapFromList(stone);
				datamap.put(Metadata.STONE, map);
				
				_metadataAsMap = datamap;
			}
		}
	}

	/**
	 * Keys are pair names and values are pair values; a repeated name keeps the value of the later
	 * pair.
	 */
	private Map<String, String> createMapFromList(List<BasicNameValuePair> list) {
		Map<String, String> map = new HashMap<String, String>();
		for (BasicNameValuePair pair : list) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}
}
