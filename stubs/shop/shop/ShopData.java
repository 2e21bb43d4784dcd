/*
 * Stand-in for the shop's web services (the server at shop.example): the shop's fixed data, read
 * from the small files in stubs/shop/data, and the documents built from it (countries, metadata
 * groups, catalogue, teaser, texts, stores, app check) in the shapes the app's parsers read
 * (net.prirovio.services.parser.* and the processors in net.prirovio.webservices).
 */
package shop;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ShopData {

	public static final String SHOP = "http://shop.example";
	public static final String STATIC = "http://static.shop.example";

	private static final String ESSENCE_KEY = "ExpressTheEssenceOfYou";

	private final File _dir;
	private final Properties _settings = new Properties();
	private final List<Country> _countries = new ArrayList<Country>();
	/** group -> key -> value, for the groups in metadata.csv. */
	private final Map<String, Map<String, String>> _groups = new LinkedHashMap<String, Map<String, String>>();
	private final List<Metal> _metals = new ArrayList<Metal>();
	private final Map<String, Colour> _colours = new LinkedHashMap<String, Colour>();
	private final List<PriceRange> _ranges = new ArrayList<PriceRange>();
	private final List<Product> _products = new ArrayList<Product>();
	private final Map<String, Product> _productsById = new LinkedHashMap<String, Product>();
	/** Size variant id -> product. */
	private final Map<String, Product> _productsBySize = new LinkedHashMap<String, Product>();
	private final List<Store> _stores = new ArrayList<Store>();
	/** culture -> key -> text; culture "*" holds the default. */
	private final Map<String, Map<String, String>> _texts = new LinkedHashMap<String, Map<String, String>>();

	public ShopData(File dir) throws IOException {
		_dir = dir;
		try (Reader r = Files.newBufferedReader(new File(dir, "settings.properties").toPath(), StandardCharsets.UTF_8)) {
			_settings.load(r);
		}
		loadCountries();
		loadMetadata();
		loadCatalogue();
		loadStores();
		loadTexts();
	}

	/**
	 * The data folder: system property shop.data, else stubs/shop/data under the working folder or
	 * one of its parents, else under a parent of the folder these classes were loaded from.
	 */
	public static File findDataDir() {
		String configured = System.getProperty("shop.data");
		if (configured != null && configured.length() > 0) {
			return new File(configured);
		}
		File found = findUpwards(new File(System.getProperty("user.dir")).getAbsoluteFile());
		if (found == null) {
			try {
				File classes = new File(ShopData.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				found = findUpwards(classes.getAbsoluteFile());
			} catch (URISyntaxException | NullPointerException | SecurityException e) {
				// no code source
			}
		}
		if (found == null) {
			throw new IllegalStateException("stubs/shop/data not found; set the system property shop.data");
		}
		return found;
	}

	private static File findUpwards(File start) {
		for (File f = start; f != null; f = f.getParentFile()) {
			File candidate = new File(f, "stubs/shop/data");
			if (new File(candidate, "settings.properties").isFile()) {
				return candidate;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Lines of a data file split on ';' (trailing empty fields kept); blank lines and lines starting
	 * with '#' are skipped.
	 */
	private List<String[]> rows(String name, int fields) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		int lineNo = 0;
		for (String line : Files.readAllLines(new File(_dir, name).toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] row = line.split(";", -1);
			if (row.length != fields) {
				throw new IOException(name + ":" + lineNo + ": " + fields + " fields expected, found " + row.length);
			}
			for (int i = 0; i < row.length; i++) {
				row[i] = row[i].trim();
			}
			rows.add(row);
		}
		return rows;
	}

	private static List<String> list(String field) {
		List<String> list = new ArrayList<String>();
		for (String s : field.split("\\|")) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list;
	}

	private void loadCountries() throws IOException {
		for (String[] row : rows("countries.csv", 9)) {
			Country c = new Country();
			c.name = row[0];
			c.localName = row[1];
			c.iso = row[2];
			c.currency = row[3];
			c.thousands = row[4];
			c.decimal = row[5];
			c.generated = row[6];
			c.factor = Double.parseDouble(row[7]);
			for (String lang : list(row[8])) {
				String[] parts = lang.split(":");
				Language l = new Language();
				l.culture = parts[0];
				l.name = parts[1];
				l.localName = parts[2];
				c.languages.add(l);
			}
			_countries.add(c);
		}
	}

	private void loadMetadata() throws IOException {
		for (String[] row : rows("metadata.csv", 3)) {
			Map<String, String> group = _groups.get(row[0]);
			if (group == null) {
				group = new LinkedHashMap<String, String>();
				_groups.put(row[0], group);
			}
			group.put(row[1], row[2]);
		}
		int digit = 1;
		for (String[] row : rows("metals.csv", 3)) {
			Metal m = new Metal();
			m.key = row[0];
			m.value = row[1];
			m.factor = Double.parseDouble(row[2]);
			m.digit = digit++;
			_metals.add(m);
		}
		for (String[] row : rows("colors.csv", 3)) {
			Colour c = new Colour();
			c.key = row[0];
			c.value = row[1];
			c.rgb = Integer.parseInt(row[2], 16);
			_colours.put(c.key, c);
		}
		for (String[] row : rows("priceranges.csv", 3)) {
			PriceRange p = new PriceRange();
			p.key = row[0];
			p.lower = row[1].length() == 0 ? null : Double.valueOf(row[1]);
			p.upper = row[2].length() == 0 ? null : Double.valueOf(row[2]);
			_ranges.add(p);
		}
	}

	private Metal metal(String key) throws IOException {
		for (Metal m : _metals) {
			if (m.key.equals(key)) {
				return m;
			}
		}
		throw new IOException("Unknown metal " + key);
	}

	private void loadCatalogue() throws IOException {
		for (String[] row : rows("designs.csv", 14)) {
			String number = row[0];
			List<String> colours = list(row[7]);
			for (String metalKey : list(row[12])) {
				Metal metal = metal(metalKey);
				Product p = new Product();
				p.id = number + metal.digit;
				p.baseId = number;
				p.name = row[1];
				p.collection = row[2];
				p.subCollection = row[3];
				p.category = row[4];
				p.subCategory = row[5];
				p.material = row[6];
				p.color = row[7];
				p.stone = row[8];
				p.basePrice = Double.parseDouble(row[9]) * metal.factor;
				p.release = row[10];
				p.newest = "new".equals(row[11]);
				p.retired = "retired".equals(row[11]);
				p.metal = metal.key;
				for (String size : list(row[13])) {
					String sizeId = p.id + "-" + size;
					p.sizes.add(sizeId);
					_productsBySize.put(sizeId, p);
				}
				p.popularIndex = (Integer.parseInt(number) * 7 + metal.digit * 13) % 100;
				Colour colour = colours.isEmpty() ? null : _colours.get(colours.get(0));
				p.rgb = colour == null ? 0x808080 : colour.rgb;
				_products.add(p);
				_productsById.put(p.id, p);
			}
		}
	}

	private void loadStores() throws IOException {
		for (String[] row : rows("stores.csv", 14)) {
			Store s = new Store();
			s.id = row[0];
			s.internationalStoreId = row[1];
			s.name = row[2];
			s.type = row[3];
			s.street = row[4];
			s.postalCode = row[5];
			s.city = row[6];
			s.state = row[7];
			s.country = row[8];
			s.phone = row[9];
			s.email = row[10];
			s.website = "null".equals(row[11]) ? null : row[11];
			s.latitude = Double.parseDouble(row[12]);
			s.longitude = Double.parseDouble(row[13]);
			_stores.add(s);
		}
	}

	private void loadTexts() throws IOException {
		for (String[] row : rows("texts.csv", 3)) {
			String culture = row[0].toLowerCase(Locale.ROOT);
			Map<String, String> texts = _texts.get(culture);
			if (texts == null) {
				texts = new LinkedHashMap<String, String>();
				_texts.put(culture, texts);
			}
			texts.put(row[1], row[2]);
		}
	}

	// ---------------------------------------------------------------- look-ups

	public Country country(String iso) {
		if (iso == null) {
			return null;
		}
		for (Country c : _countries) {
			if (c.iso.equalsIgnoreCase(iso)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A culture any country offers, or null.
	 */
	public Language language(String culture) {
		if (culture == null) {
			return null;
		}
		for (Country c : _countries) {
			for (Language l : c.languages) {
				if (l.culture.equalsIgnoreCase(culture)) {
					return l;
				}
			}
		}
		return null;
	}

	public Product product(String id) {
		return _productsById.get(id);
	}

	/**
	 * A product number or one of the size variant numbers of a product.
	 */
	public boolean isItemNumber(String id) {
		return id != null && (_productsById.containsKey(id) || _productsBySize.containsKey(id));
	}

	public List<Product> products() {
		return Collections.unmodifiableList(_products);
	}

	public String androidVersion() {
		String version = System.getProperty("shop.appVersion");
		if (version == null || version.length() == 0) {
			version = _settings.getProperty("androidVersion", "1.0");
		}
		return version;
	}

	private String generated(Country c) {
		String generated = System.getProperty("shop.generated");
		return generated == null || generated.length() == 0 ? c.generated : generated;
	}

	public int[] teaserSize() {
		String[] parts = _settings.getProperty("teaserSize", "720x1280").split("x");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
	}

	public String text(String culture, String key) {
		Map<String, String> texts = _texts.get(culture == null ? "" : culture.toLowerCase(Locale.ROOT));
		String text = texts == null ? null : texts.get(key);
		if (text == null) {
			texts = _texts.get("*");
			text = texts == null ? null : texts.get(key);
		}
		return text;
	}

	// ---------------------------------------------------------------- documents

	private static String query(Country c, String culture) {
		return "country=" + c.iso.toLowerCase(Locale.ROOT) + "&culture=" + culture;
	}

	/**
	 * data.countries.country[]: each country with its links and languages.languages.language, an
	 * array, or a single object when the country has one language (CountryParser reads both).
	 */
	public String countriesDocument() {
		List<Object> countries = new ArrayList<Object>();
		for (Country c : _countries) {
			String first = c.languages.get(0).culture;
			Map<String, Object> country = Json.object();
			country.put("@name", c.name);
			country.put("@localname", c.localName);
			country.put("@iso", c.iso);
			country.put("@currency", c.currency);
			country.put("@thousandsseparator", c.thousands);
			country.put("@decimalseparator", c.decimal);
			country.put("@generated", generated(c));
			country.put("@categories", SHOP + "/api/metadata?" + query(c, first));
			country.put("@catalog", SHOP + "/api/catalog?" + query(c, first));
			List<Object> languages = new ArrayList<Object>();
			for (Language l : c.languages) {
				Map<String, Object> language = Json.object();
				language.put("@name", l.name);
				language.put("@localname", l.localName);
				language.put("@iso", l.culture);
				language.put("@translation", SHOP + "/api/translations?culture=" + l.culture);
				language.put("@teaser", SHOP + "/api/teaser?" + query(c, l.culture));
				language.put("@categories", SHOP + "/api/metadata?" + query(c, l.culture));
				language.put("@catalog", SHOP + "/api/catalog?" + query(c, l.culture));
				languages.add(language);
			}
			country.put("languages", oneOrMany("language", languages));
			countries.add(country);
		}
		Map<String, Object> countriesObject = Json.object();
		countriesObject.put("country", countries);
		return Json.write(data("countries", countriesObject));
	}

	/** {key: item} for one item, {key: [items]} for several: the one-or-many shape the parsers read. */
	private static Map<String, Object> oneOrMany(String key, List<Object> items) {
		Map<String, Object> wrapper = Json.object();
		wrapper.put(key, items.size() == 1 ? items.get(0) : items);
		return wrapper;
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = Json.object();
		data.put(key, value);
		Map<String, Object> root = Json.object();
		root.put("data", data);
		return root;
	}

	/**
	 * Prices are rounded to whole fives (at least 5).
	 */
	private static int round(double price) {
		return (int) Math.max(5, Math.round(price / 5.0) * 5);
	}

	public int price(Country c, Product p) {
		return round(p.basePrice * c.factor);
	}

	private Integer bound(Country c, Double base) {
		return base == null ? null : Integer.valueOf(round(base * c.factor));
	}

	/**
	 * The key of the price range the product's price in this country falls in.
	 */
	public String range(Country c, Product p) {
		int price = price(c, p);
		for (PriceRange r : _ranges) {
			Integer lower = bound(c, r.lower);
			Integer upper = bound(c, r.upper);
			if ((lower == null || price >= lower) && (upper == null || price < upper)) {
				return r.key;
			}
		}
		return "";
	}

	/**
	 * data.groups.group[]: {"@key", "item": [{"@key", "@value"}]}; the PriceRanges group's items
	 * carry "@lowervalue"/"@uppervalue" in the country's currency instead (MetadataParser).
	 */
	public String metadataDocument(Country c) {
		List<Object> groups = new ArrayList<Object>();
		for (Map.Entry<String, Map<String, String>> e : _groups.entrySet()) {
			groups.add(group(e.getKey(), e.getValue()));
			if (e.getKey().equals("Category")) {
				Map<String, String> metals = new LinkedHashMap<String, String>();
				for (Metal m : _metals) {
					metals.put(m.key, m.value);
				}
				groups.add(group("Metal", metals));
			} else if (e.getKey().equals("Material")) {
				Map<String, String> colours = new LinkedHashMap<String, String>();
				for (Colour col : _colours.values()) {
					colours.put(col.key, col.value);
				}
				groups.add(group("Color", colours));
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (PriceRange r : _ranges) {
			Integer lower = bound(c, r.lower);
			Integer upper = bound(c, r.upper);
			Map<String, Object> item = Json.object();
			item.put("@key", r.key);
			item.put("@lowervalue", lower == null ? "" : lower.toString());
			item.put("@uppervalue", upper == null ? "" : upper.toString());
			items.add(item);
		}
		Map<String, Object> priceGroup = Json.object();
		priceGroup.put("@key", "PriceRanges");
		priceGroup.put("item", items);
		groups.add(priceGroup);

		Map<String, Object> groupsObject = Json.object();
		groupsObject.put("group", groups);
		return Json.write(data("groups", groupsObject));
	}

	private static Map<String, Object> group(String key, Map<String, String> values) {
		List<Object> items = new ArrayList<Object>();
		for (Map.Entry<String, String> v : values.entrySet()) {
			Map<String, Object> item = Json.object();
			item.put("@key", v.getKey());
			item.put("@value", v.getValue());
			items.add(item);
		}
		Map<String, Object> group = Json.object();
		group.put("@key", key);
		group.put("item", items);
		return group;
	}

	/**
	 * data.products.product[] with the "@" fields ProductParser reads (sizes.size is an array, or a
	 * single object for one size), and data.texts.item.item with the essence text (EssenceParser).
	 */
	public String catalogueDocument(Country c, String culture) {
		List<Object> products = new ArrayList<Object>();
		for (Product p : _products) {
			Map<String, Object> product = Json.object();
			product.put("@id", p.id);
			product.put("@baseid", p.baseId);
			product.put("@name", p.name);
			product.put("@state", p.retired ? "discontinued" : "active");
			product.put("@col", p.collection);
			product.put("@cat", p.category);
			product.put("@subcol", p.subCollection);
			product.put("@subcat", p.subCategory);
			product.put("@metal", p.metal);
			product.put("@material", p.material);
			product.put("@color", p.color);
			product.put("@stone", p.stone);
			product.put("@release", p.release);
			product.put("@price", Integer.valueOf(price(c, p)));
			product.put("@range", range(c, p));
			product.put("@newest", Boolean.valueOf(p.newest));
			product.put("@url", SHOP + "/products/" + p.id + "?" + query(c, culture));
			product.put("@pindex", Integer.valueOf(p.popularIndex));
			if (!p.sizes.isEmpty()) {
				List<Object> sizes = new ArrayList<Object>();
				for (String id : p.sizes) {
					Map<String, Object> size = Json.object();
					size.put("@id", id);
					sizes.add(size);
				}
				product.put("sizes", oneOrMany("size", sizes));
			}
			products.add(product);
		}
		Map<String, Object> productsObject = Json.object();
		productsObject.put("product", products);

		Map<String, Object> essence = Json.object();
		essence.put("@key", ESSENCE_KEY);
		essence.put("#cdata-section", text(culture, ESSENCE_KEY));
		Map<String, Object> textsItem = Json.object();
		textsItem.put("@key", "Texts");
		textsItem.put("item", essence);
		Map<String, Object> texts = Json.object();
		texts.put("item", textsItem);

		Map<String, Object> root = data("products", productsObject);
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) root.get("data");
		data.put("texts", texts);
		return Json.write(root);
	}

	/**
	 * The texts of a culture, as the catalogue carries its essence text: data.texts.item.item[].
	 */
	public String translationsDocument(String culture) {
		Map<String, String> all = new LinkedHashMap<String, String>();
		Map<String, String> defaults = _texts.get("*");
		if (defaults != null) {
			all.putAll(defaults);
		}
		Map<String, String> own = _texts.get(culture.toLowerCase(Locale.ROOT));
		if (own != null) {
			all.putAll(own);
		}
		List<Object> items = new ArrayList<Object>();
		for (Map.Entry<String, String> e : all.entrySet()) {
			Map<String, Object> item = Json.object();
			item.put("@key", e.getKey());
			item.put("#cdata-section", e.getValue());
			items.add(item);
		}
		Map<String, Object> textsItem = Json.object();
		textsItem.put("@key", "Texts");
		textsItem.put("@culture", culture);
		textsItem.put("item", items);
		Map<String, Object> texts = Json.object();
		texts.put("item", textsItem);
		return Json.write(data("texts", texts));
	}

	/**
	 * Markup whose first `<image url="..." />` is the teaser picture (FetchTeaserProcessor).
	 */
	public String teaserDocument(Country c, String culture) {
		int[] size = teaserSize();
		String image = STATIC + "/teaser/" + c.iso.toLowerCase(Locale.ROOT) + "/" + culture + "/" + size[0] + "x" + size[1] + ".png";
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		out.append("<teaser country=\"").append(c.iso).append("\" culture=\"").append(culture).append("\">\n");
		out.append("\t<image url=\"").append(image).append("\" />\n");
		out.append("</teaser>\n");
		return out.toString();
	}

	/**
	 * The app-check document; PerformAppCheckProcessor takes the text between the androidVersion
	 * tags.
	 */
	public String appCheckDocument() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<appcheck>\n\t<androidVersion>" + androidVersion()
				+ "</androidVersion>\n</appcheck>\n";
	}

	/**
	 * {"StoreList": [...]} with the fields LocationParser reads: the stores within storeRadiusKm of
	 * the position, nearest first.
	 */
	public String storesDocument(double latitude, double longitude) {
		double radius = Double.parseDouble(_settings.getProperty("storeRadiusKm", "50")) * 1000.0;
		List<Store> near = new ArrayList<Store>();
		final Map<Store, Double> distances = new LinkedHashMap<Store, Double>();
		for (Store s : _stores) {
			double d = distance(latitude, longitude, s.latitude, s.longitude);
			if (d <= radius) {
				near.add(s);
				distances.put(s, d);
			}
		}
		Collections.sort(near, new Comparator<Store>() {
			@Override
			public int compare(Store a, Store b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Store s : near) {
			Map<String, Object> store = Json.object();
			store.put("Id", s.id);
			store.put("InternationalStoreId", s.internationalStoreId);
			store.put("Name", s.name);
			store.put("Type", s.type);
			store.put("Street", s.street);
			store.put("PostalCode", s.postalCode);
			store.put("City", s.city);
			store.put("State", s.state);
			store.put("Country", s.country);
			store.put("Phone", s.phone);
			store.put("Email", s.email);
			store.put("WebSite", s.website);
			store.put("Latitude", Double.valueOf(s.latitude));
			store.put("Longitude", Double.valueOf(s.longitude));
			list.add(store);
		}
		Map<String, Object> root = Json.object();
		root.put("StoreList", list);
		return Json.write(root);
	}

	/**
	 * Great-circle distance in metres.
	 */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- records

	public static class Country {
		String name, localName, iso, currency, thousands, decimal, generated;
		double factor;
		final List<Language> languages = new ArrayList<Language>();
	}

	public static class Language {
		String culture, name, localName;
	}

	static class Metal {
		String key, value;
		double factor;
		int digit;
	}

	static class Colour {
		String key, value;
		int rgb;
	}

	static class PriceRange {
		String key;
		Double lower, upper;
	}

	public static class Product {
		String id, baseId, name, collection, subCollection, category, subCategory, metal, material, color, stone, release;
		double basePrice;
		boolean newest, retired;
		int popularIndex, rgb;
		final List<String> sizes = new ArrayList<String>();

		public String id() {
			return id;
		}

		public String name() {
			return name;
		}
	}

	static class Store {
		String id, internationalStoreId, name, type, street, postalCode, city, state, country, phone, email, website;
		double latitude, longitude;
	}
}
