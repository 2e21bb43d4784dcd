/*
 * Stores and queries a local product catalogue through DatabaseHelper, using a single enum
 * instance whose init() must run before any other call. The save methods replace the items,
 * wishlist, jewellery and metadata tables in bulk. The read methods turn rows of items into
 * Product objects, filtered by optional criteria. createWhere turns those criteria into SQL text
 * with ? placeholders plus a list of bound values in the same order. The metadata readers build
 * the choices for each filter: a leading "any" entry, then only ids that occur in items, with
 * price ranges turned into readable text. Most product readers leave out rows whose item_state is
 * 'discontinued'; those rows are reached through a synthetic DISCONTINUED category whose label
 * comes from a per-language table, and the wishlist and jewellery lookups fall back to size ids
 * stored in item_sizes.
 */
package net.prirovio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Product;
import net.prirovio.service.PreferenceService;

import org.apache.http.message.BasicNameValuePair;

/**
 * The single constant INSTANCE is the one shared object all callers use. Its three fields stay
 * null until init() runs, so init must come before any read or save.
 */
public enum Database {
    INSTANCE;

    /**
     * Maps lower-case language-region codes to the label shown for the synthetic DISCONTINUED
     * category. It is filled once when the enum class loads and is read through
     * getTranslatedValueForRetired. Because the map is public and mutable, entries put in from
     * elsewhere take effect on the next lookup.
     */
    public static final HashMap<String, String> translations = new HashMap<>();

    static {
        translations.put("ar-qa", "مجوهرات متقاعدة");
        translations.put("ar-ae", "مجوهرات متقاعدة");
        translations.put("bg-bg", "До изчерпване");
        translations.put("cs-cz", "Ukončená výroba");
        translations.put("de-at", "Eingestellt");
        translations.put("de-ch", "Eingestellt");
        translations.put("de-de", "Eingestellt");
        translations.put("da-dk", "Udgået");
        translations.put("el-gr", "Προς κατάργηση");
        translations.put("en-ae", "Retired");
        translations.put("en-au", "Retired");
        translations.put("en-ca", "Retired");
        translations.put("en-gb", "Retired");
        translations.put("en-hk", "Archived Jewellery");
        translations.put("en-id", "Archived Jewellery");
        translations.put("en-ie", "Retired");
        translations.put("en-il", "Retired");
        translations.put("en-my", "Archived Jewellery");
        translations.put("en-nz", "Retired");
        translations.put("en-qa", "Retired");
        translations.put("en-ph", "Archived Jewellery");
        translations.put("en-sg", "Archived Jewellery");
        translations.put("en-th", "Archived Jewellery");
        translations.put("en-us", "Retired");
        translations.put("en-vn", "Archived Jewellery");
        translations.put("en-za", "Retired");
        translations.put("es-es", "Descatalogado");
        translations.put("et-ee", "Tootmisest mahavõetud");
        translations.put("fi-fi", "Aiemmat mallistot");
        translations.put("fr-be", "Sorti de la Collection");
        translations.put("fr-ca", "Bijoux sortis de collection");
        translations.put("fr-ch", "Bijoux sortis de collection");
        translations.put("fr-fr", "Bijoux sortis de collection");
        translations.put("he-il", "הזדמנות אחרונה");
        translations.put("hr-hr", "Povučen iz prodaje");
        translations.put("hu-hu", "Kifutott termékek");
        translations.put("it-it", "Fuori produzione");
        translations.put("ja-jp", "アーカイブ");
        translations.put("ko-kr", "단종상품");
        translations.put("lt-lt", "Nebegaminami papuošalai");
        translations.put("nb-no", "Utgått");
        translations.put("nl-be", "Einde Reeks");
        translations.put("nl-nl", "Einde Reeks");
        translations.put("pl-pl", "Końcówki kolekcji");
        translations.put("pt-br", "Descontinuados");
        translations.put("pt-pt", "Descontinuadas");
        translations.put("ro-ro", "Retrase");
        translations.put("ru-ru", "Снято с производства");
        translations.put("sk-sk", "Staršie");
        translations.put("sl-sl", "Ni več v prodaji");
        translations.put("sl-si", "Ni več v prodaji");
        translations.put("sr-latn-rs", "Povučen iz prodaje");
        translations.put("sv-se", "Utgått");
        translations.put("tr-tr", "Satıştan kalkanlar");
        translations.put("uk-ua", "Зняті з виробництва");
        translations.put("zh-cn", "珍藏珠宝");
        translations.put("zh-tw", "經典珠寶");
    }

    /**
     * Application context taken from MyApplication. It builds the helper and supplies string
     * resources: the "any" choices, the under and over price words, and the fallback discontinued
     * label.
     */
    private Context _context;
    /**
     * Carries every query and bulk save in this enum; all access goes through getDataBaseHelper.
     */
    private DatabaseHelper _databaseHelper;
    private Handler _handler;

    /**
     * Must be called once before any other method. Calling it again replaces the helper with a new
     * one built on the same application context.
     */
    public void init() {
        _context = MyApplication.INSTANCE.getApplicationContext();
        _databaseHelper = new DatabaseHelper(_context);
        _handler = new Handler();
    }

    /**
     * Returns the field as it is. When init() has not run, the Log.wtf call only records the case
     * and null is still returned to the caller.
     */
    private DatabaseHelper getDataBaseHelper() {
        if (_databaseHelper == null) {
            Log.wtf("Database", "database helper was null");
        }
        return _databaseHelper;
    }

    /**
     * Same check for the context: the missing value is logged and then returned unchanged.
     */
    private Context getContext() {
        if (_context == null) {
            Log.wtf("Database", "Context was null");
        }
        return _context;
    }


    /**
     * Builds the category choices from every Category row of metadata whose id occurs in
     * items.item_category, sorted by display text. One extra pair keyed DISCONTINUED is then added
     * at the end. That key is the value getProductWithCategory recognizes for listing discontinued
     * items instead of a single category.
     */
    public List<BasicNameValuePair> getCategories() {
        List<BasicNameValuePair> metadata = new ArrayList<>();
        String table = "metadata";
        String[] columns = new String[]{"metadata_id", "metadata_value"};
        // The subquery drops categories that have no items, so an empty items table yields only
        // the DISCONTINUED entry. The subquery does not look at item_state, so a category whose
        // items are all discontinued is still offered.
        String where = "type = 'Category' and metadata_id in (select distinct item_category from items)";
        String[] whereArgs = null;
        String orderBy = "metadata_value";
        Cursor c = getDataBaseHelper().query(table, columns, where, whereArgs, orderBy);
        // moveToFirst returns false on an empty result, which skips the do-while. Without this
        // guard the loop body would read a row that does not exist.
        if (c.moveToFirst()) {
            do {
                String key = c.getString(c.getColumnIndex("metadata_id"));
                String value = c.getString(c.getColumnIndex("metadata_value"));
                metadata.add(new BasicNameValuePair(key, value));
            } while (c.moveToNext());
        }
        c.close();

        // The label follows the language stored in PreferenceService. For example, "DE-DE" is
        // lowered to "de-de" and looked up in translations.
        metadata.add(new BasicNameValuePair("DISCONTINUED", getTranslatedValueForRetired(PreferenceService.INSTANCE.getSelectedLanguageIso())));

        return metadata;
    }

    /**
     * Gathers every collection name present in items, for the COLLECTION filter. item_collection
     * values are taken whole. item_subcollection values are split on '|', so each part becomes its
     * own entry. The HashSet removes duplicates both within and between the two columns.
     */
    public Set<String> getDistinctCollections() {
        Set<String> collections = new HashSet<>();
        // The distinct helper returns a single column, which is why each row is read by position 0
        // rather than by name.
        Cursor c = getDataBaseHelper().distinct("items", "item_collection");

        if (c.moveToFirst()) {
            do {
                String col = c.getString(0);
                collections.add(col);
            } while (c.moveToNext());
        }
        c.close();

        c = getDataBaseHelper().distinct("items", "item_subcollection");

        if (c.moveToFirst()) {
            do {
                String col = c.getString(0);
                // split takes a regular expression, so the bar must be escaped; an unescaped "|"
                // would split between every character. For example, "x-1|x-2" gives x-1 and x-2.
                String[] cols = col.split("\\|");
                for (int t = 0; t < cols.length; t++) {
                    collections.add(cols[t]);
                }
            } while (c.moveToNext());
        }
        c.close();

        return collections;
    }

    /**
     * Collects the values of the column that type maps to through getColumn(). Each cell is split
     * on '|' because one cell can list several ids; "a|b" adds a and b. The set keeps each value
     * once.
     */
    public Set<String> getDistinct(ProductFactory.Metadata type) {
        Set<String> values = new HashSet<>();
        Cursor c = getDataBaseHelper().distinct("items", type.getColumn());

        if (c.moveToFirst()) {
            do {
                String col = c.getString(0);
                String[] cols = col.split("\\|");
                for (int t = 0; t < cols.length; t++) {
                    values.add(cols[t]);
                }
            } while (c.moveToNext());
        }
        c.close();

        return values;
    }

    /**
     * Produces the choice list for one filter type. It starts with a "-" entry, then the metadata
     * rows of that type sorted by their text. For every type except PRICE, only ids found in items
     * (from getDistinct or getDistinctCollections) are kept. PRICE rows are all kept and turned
     * into readable ranges. If metadata has no rows of this type, the list is empty and lacks even
     * the "-" entry.
     */
    public List<BasicNameValuePair> getMetadata(ProductFactory.Metadata type) {
        List<BasicNameValuePair> metadata = new ArrayList<>();

        String table = "metadata";
        String[] columns = new String[]{"metadata_id", "metadata_value"};

        // The set is computed before the query for every type, including PRICE, where it is never
        // consulted.
        Set<String> distincts;

        if (type == ProductFactory.Metadata.COLLECTION) {
            distincts = getDistinctCollections();
        } else {
            distincts = getDistinct(type);
        }

        String where = "type = ?";
        // type.getValue() is bound to the placeholder; it must equal the type key that
        // saveMetadataToDatabaseAs stored for these rows.
        String[] whereArgs = new String[]{type.getValue()};
        String orderBy = "metadata_value";
        Cursor c = getDataBaseHelper().query(table, columns, where, whereArgs, orderBy);
        if (c.moveToFirst()) {
            if (type == ProductFactory.Metadata.PRICE) {
                // The no-filter entry always uses the key "-", placed ahead of the ids read from
                // the table.
                metadata.add(new BasicNameValuePair("-", _context.getString(R.string.any)));
                String under = _context.getString(R.string.under);
                String over = _context.getString(R.string.over);
                String currency = PreferenceService.INSTANCE.getSelectedCurrency();
                do {
                    String price = "";
                    String key = c.getString(c.getColumnIndex("metadata_id"));
                    String range = c.getString(c.getColumnIndex("metadata_value"));
                    // Each price row holds "min;max", with "-" marking an open end. "-;100"
                    // becomes the under word, 100 and the currency. "50;-" becomes the over word,
                    // 50 and the currency. "50;100" becomes "50 - 100" and the currency. A value
                    // that does not split into exactly two parts, such as "50;" (split drops the
                    // trailing empty part), keeps the empty label but is still listed.
                    String[] values = range.split(";");
                    if (values.length == 2) {
                        String minValue = values[0];
                        String maxValue = values[1];
                        if (minValue == null || minValue.equals("-")) {
                            price = String.format("%1$s %2$s %3$s", under, maxValue, currency);
                        } else if (maxValue == null || maxValue.equals("-")) {
                            price = String.format("%1$s %2$s %3$s", over, minValue, currency);
                        } else {
                            price = String.format("%1$s - %2$s %3$s", minValue, maxValue, currency);
                        }
                    }
                    metadata.add(new BasicNameValuePair(key, price));
                } while (c.moveToNext());
            } else {
                // Colour gets its own wording for the no-filter entry; every other non-price type
                // shares R.string.any.
                if (type == ProductFactory.Metadata.COLOR) {
                    metadata.add(new BasicNameValuePair("-", _context.getString(R.string.any_color)));
                } else {
                    metadata.add(new BasicNameValuePair("-", _context.getString(R.string.any)));
                }
                do {
                    String key = c.getString(c.getColumnIndex("metadata_id"));
                    String value = c.getString(c.getColumnIndex("metadata_value"));
                    // Drops metadata ids that no stored item uses, so no choice is offered that
                    // would match nothing. For COLLECTION, the set also includes the split
                    // sub-collection parts.
                    if (distincts == null || distincts.contains(key)) {
                        metadata.add(new BasicNameValuePair(key, value));
                    }
                } while (c.moveToNext());
            }
        }
        c.close();

        return metadata;
    }

    /**
     * Lists the items of one category, newest first, excluding discontinued ones. The special
     * value DISCONTINUED instead returns only discontinued items, across all categories. An empty
     * list is returned when nothing matches.
     */
    public List<Product> getProductWithCategory(String category) {
        String tableName = "items";
        String sort = "item_newest desc";
        String where;
        String[] whereArgs = null;
        if ("DISCONTINUED".equals(category)) {
            where = "item_state = 'discontinued'";
            // Discontinued items are grouped by a fixed category rank: 05, 04, 01, 02, 03, then
            // 11. Any other category makes the CASE yield NULL, and SQLite sorts NULL before all
            // values in ascending order, so those rows come first. This ORDER BY sets no order
            // within a rank.
            sort = "CASE item_category WHEN '05' THEN 0 WHEN '04' THEN 1 WHEN '01' THEN 2 WHEN '02' THEN 3 WHEN '03' THEN 4 WHEN '11' THEN 5 END";
        } else {
            where = "item_category = ? AND item_state <> 'discontinued'";
            // Here the category must equal item_category exactly, unlike the LIKE match in
            // createWhere. String.valueOf turns a null category into the text "null".
            whereArgs = new String[]{String.valueOf(category)};
        }
        List<Product> products = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                tableName,
                new String[]{"items._id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                whereArgs,
                sort
        );
        if (c.moveToFirst()) {
            do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                // saveProductsToDatabase writes item_newest from a boolean, which the Android
                // database layer stores as 1 or 0. Only 1 counts as newest.
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
        }
        c.close();
        return products;
    }

    /**
     * Turns the "data" list from createWhere into the array of bound arguments. Its order must
     * match the order of the ? placeholders in the "where" text built by the same call. An empty
     * list gives a zero-length array. The cast is unchecked because the map holds Object values.
     */
    private String[] createWhereArgs(Map<String, Object> whereData) {
        List<String> data = (List<String>) whereData.get("data");
        String[] whereArgs = new String[data.size()];
        data.toArray(whereArgs);
        return whereArgs;
    }

    /**
     * Applies the same six filters as getProduct but returns the open cursor instead of a list,
     * and it does not exclude discontinued items. With every filter null, the where is null and
     * all items are returned. The caller owns the cursor, must close it, and reads rows with
     * getProductFromCursor.
     */
    public Cursor getProductCursor(String range, String collection, String metal, String stone, String material, String color) {
        Map<String, Object> whereData = createWhere(range, collection, metal, stone, material, color);
        String where = (String) whereData.get("where");
        String[] whereArgs = createWhereArgs(whereData);

        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                whereArgs,
                "item_newest desc"
        );
        // Moves to the first row so that getProductFromCursor can read at once. On an empty result
        // the false return is not checked, and the cursor has no current row.
        c.moveToFirst();
        return c;
    }

    /**
     * Returns a filtered product list, newest first, without discontinued items. Each argument is
     * optional: null leaves that column unfiltered, so passing all nulls lists every
     * non-discontinued item.
     */
    public List<Product> getProduct(String range, String collection, String metal, String stone, String material, String color) {
        Map<String, Object> whereData = createWhere(range, collection, metal, stone, material, color);
        String where = (String) whereData.get("where");
        // createWhere returns null when no filter is set, so the state condition either stands
        // alone or is appended with AND. getProductCount builds the same condition, which keeps
        // its counts equal to the length of this list.
        if (where == null) {
            where = "item_state <> 'discontinued'";
        } else {
            where += " AND item_state <> 'discontinued'";
        }
        String[] whereArgs = createWhereArgs(whereData);

        List<Product> products = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                whereArgs,
                "item_newest desc"
        );
        if (c.moveToFirst()) {
            do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
        }
        c.close();
        return products;
    }


    /**
     * Maps the cursor's current row to a Product without moving or closing the cursor. It returns
     * null only when the cursor itself is null. It pairs with getProductCursor, where the caller
     * moves between rows.
     */
    public Product getProductFromCursor(Cursor c) {
        Product product = null;
        if (c != null) {
            product = new Product();
            product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
            product.setName(c.getString(c.getColumnIndex("item_name")));
            product.setPrice(c.getInt(c.getColumnIndex("item_price")));
            product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
            product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
            product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
            product.setLargeImage(c.getString(c.getColumnIndex("picture")));
            product.setUrl(c.getString(c.getColumnIndex("item_url")));
            product.setCollection(c.getString(c.getColumnIndex("item_collection")));
            product.setMetal(c.getString(c.getColumnIndex("item_metal")));
            product.setStone(c.getString(c.getColumnIndex("item_stone")));
            product.setMaterial(c.getString(c.getColumnIndex("item_material")));
            product.setColor(c.getString(c.getColumnIndex("item_color")));
            product.setState(c.getString(c.getColumnIndex("item_state")));
            product.setCategory(c.getString(c.getColumnIndex("item_category")));
            product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
        }
        return product;
    }

    /**
     * Works like the six-argument getProduct, but filters on range, category, metal and colour
     * through the four-argument createWhere. Here category is matched with LIKE '%category%', not
     * exactly as in getProductWithCategory.
     */
    public List<Product> getProduct(String range, String category, String metal, String color) {
        Map<String, Object> whereData = createWhere(range, category, metal, color);
        String where = (String) whereData.get("where");
        if (where == null) {
            where = "item_state <> 'discontinued'";
        } else {
            where += " AND item_state <> 'discontinued'";
        }
        String[] whereArgs = createWhereArgs(whereData);

        List<Product> products = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                whereArgs,
                "item_newest desc"
        );
        if (c.moveToFirst()) {
            do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
        }
        c.close();
        return products;
    }

    /**
     * Reads one column from every row of the given table, in the order the database returns them,
     * and keeps any duplicates. Both table and column are inserted into the SQL as names, not
     * bound as values.
     */
    public List<String> getProductsInList(String table, String columnName) {
        List<String> ids = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                table,
                new String[]{columnName},
                null,
                null,
                null
        );
        if( c.moveToFirst() ) do {
            ids.add(c.getString(c.getColumnIndex(columnName)));
        } while( c.moveToNext() );
        c.close();
        return ids;
    }

    /**
     * Returns the products saved in the wishlist table, in two passes. The first pass finds items
     * whose ITEM_id is a saved id. The second finds items whose item_sizes text contains a saved
     * id that is still unmatched. Each pass is sorted newest first, and the second pass's items
     * follow the first's.
     */
    public List<Product> getProductInWishlist() {
        Set<String> foundIds = new HashSet<>();
        List<String> ids = getProductsInList("wishlist", "item_id");

        // The subquery matches against the wishlist table itself. The ids list read above serves
        // only to find the leftovers for the second pass.
        String where = "ITEM_id in (select item_id from wishlist)";
        List<Product> products = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                null,
                "item_newest desc"
        );
        if( c.moveToFirst() ) do {
            Product product = new Product();
            product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
            product.setName(c.getString(c.getColumnIndex("item_name")));
            product.setPrice(c.getInt(c.getColumnIndex("item_price")));
            product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
            product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
            product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
            product.setLargeImage(c.getString(c.getColumnIndex("picture")));
            product.setUrl(c.getString(c.getColumnIndex("item_url")));
            product.setCollection(c.getString(c.getColumnIndex("item_collection")));
            product.setMetal(c.getString(c.getColumnIndex("item_metal")));
            product.setStone(c.getString(c.getColumnIndex("item_stone")));
            product.setMaterial(c.getString(c.getColumnIndex("item_material")));
            product.setColor(c.getString(c.getColumnIndex("item_color")));
            product.setState(c.getString(c.getColumnIndex("item_state")));
            product.setCategory(c.getString(c.getColumnIndex("item_category")));
            product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
            products.add(product);
            // Records which saved ids matched an item directly, so that only the rest go to the
            // size search.
            foundIds.add(product.getItemNumber());
        } while( c.moveToNext() );
        c.close();

        // Ids not found directly may be size variants listed in item_sizes
        StringBuilder str  = new StringBuilder();
        List<String> likeArgs = new ArrayList<>();
        // Builds one LIKE clause per unmatched id, joined by OR, each with its own bound argument.
        // Unmatched ids A and B give "item_sizes LIKE ? OR item_sizes LIKE ?" with "%A%" and
        // "%B%". saveProductsToDatabase stores sizes as "id;id;", so the match is by substring
        // within that text.
        for (String idString : ids) {
            if (!foundIds.contains(idString)) {
                if(str.length() > 0) {
                    str.append(" OR ");
                }
                str
                        .append("item_sizes")
                        .append(" LIKE ? ");
                likeArgs.add("%" + idString + "%");
            }
        }
        where = str.toString();

        // A non-empty string means at least one saved id was unmatched. If every id was found, or
        // the wishlist is empty, the second query is skipped.
        if (where.length() > 1) {
            c = getDataBaseHelper().query(
                    "items",
                    new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                    where,
                    likeArgs.toArray(new String[0]),
                    "item_newest desc"
            );

            // Items found in this pass are not added to foundIds; nothing reads that set after
            // this point.
            if (c.moveToFirst()) do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
            c.close();
        }

        return products;
    }

    /**
     * Uses the same two-pass lookup as getProductInWishlist, but reads the saved ids from the
     * jewellery table instead.
     */
    public List<Product> getProductInJewellery() {
        Set<String> foundIds = new HashSet<>();
        List<String> ids = getProductsInList("jewellery", "item_id");

        String where = "ITEM_id in (select item_id from jewellery)";
        List<Product> products = new ArrayList<>();
        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                null,
                "item_newest desc"
        );
        if( c.moveToFirst() ) do {
            Product product = new Product();
            product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
            product.setName(c.getString(c.getColumnIndex("item_name")));
            product.setPrice(c.getInt(c.getColumnIndex("item_price")));
            product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
            product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
            product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
            product.setLargeImage(c.getString(c.getColumnIndex("picture")));
            product.setUrl(c.getString(c.getColumnIndex("item_url")));
            product.setCollection(c.getString(c.getColumnIndex("item_collection")));
            product.setMetal(c.getString(c.getColumnIndex("item_metal")));
            product.setStone(c.getString(c.getColumnIndex("item_stone")));
            product.setMaterial(c.getString(c.getColumnIndex("item_material")));
            product.setColor(c.getString(c.getColumnIndex("item_color")));
            product.setState(c.getString(c.getColumnIndex("item_state")));
            product.setCategory(c.getString(c.getColumnIndex("item_category")));
            product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
            products.add(product);
            foundIds.add(product.getItemNumber());
        } while( c.moveToNext() );
        c.close();

        // Ids not found directly may be size variants listed in item_sizes
        StringBuilder str  = new StringBuilder();
        List<String> likeArgs = new ArrayList<>();
        for (String idString : ids) {
            if (!foundIds.contains(idString)) {
                if(str.length() > 0) {
                    str.append(" OR ");
                }
                str
                        .append("item_sizes")
                        .append(" LIKE ? ");
                likeArgs.add("%" + idString + "%");
            }
        }
        where = str.toString();

        // Skipped when every saved jewellery id matched an item directly or no ids are saved.
        if (where.length() > 1) {
            c = getDataBaseHelper().query(
                    "items",
                    new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                    where,
                    likeArgs.toArray(new String[0]),
                    "item_newest desc"
            );

            if (c.moveToFirst()) do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
            c.close();
        }

        return products;
    }

    /**
     * Counts every row in items, discontinued ones included, unlike getProductCount.
     */
    public int getTotalProductCount() {
        int val = 0;
        // queryCount yields a cursor whose first column holds the count. If that cursor is empty,
        // the result stays 0.
        Cursor c = getDataBaseHelper().queryCount("items", null, null);
        if (c.moveToFirst()) {
            val = c.getInt(0);
        }
        c.close();
        return val;
    }

    /**
     * Counts what the six-argument getProduct would list, with the same filters and the same
     * discontinued exclusion, without building Product objects.
     */
    public int getProductCount(String range, String collection, String metal, String stone, String material, String color) {
        Map<String, Object> whereData = createWhere(range, collection, metal, stone, material, color);
        String where = (String) whereData.get("where");
        if (where == null) {
            where = "item_state <> 'discontinued'";
        } else {
            where += " AND item_state <> 'discontinued'";
        }
        String[] whereArgs = createWhereArgs(whereData);

        int val = 0;
        Cursor c = getDataBaseHelper().queryCount("items", where, whereArgs);
        if (c.moveToFirst()) {
            val = c.getInt(0);
        }
        c.close();
        return val;
    }

    /**
     * Counts the rows the four-argument getProduct would list, using the same conditions.
     */
    public int getProductCount(String range, String category, String metal, String color) {
        Map<String, Object> whereData = createWhere(range, category, metal, color);
        String where = (String) whereData.get("where");
        if (where == null) {
            where = "item_state <> 'discontinued'";
        } else {
            where += " AND item_state <> 'discontinued'";
        }
        String[] whereArgs = createWhereArgs(whereData);

        int val = 0;
        Cursor c = getDataBaseHelper().queryCount("items", where, whereArgs);
        if (c.moveToFirst()) {
            val = c.getInt(0);
        }
        c.close();
        return val;
    }

    /**
     * Returns up to count non-discontinued products, with no attribute filters applied.
     */
    public List<Product> getProducts(int count, boolean randomOrder) {
        List<Product> products = new ArrayList<>();
        String where = "item_state <> 'discontinued'";
        // The limit is appended to the order-by text. count goes into the SQL as written: 0
        // returns no rows, and in SQLite a negative limit means no limit. Newest items come first;
        // with randomOrder, random() shuffles rows that share the same item_newest value.
        Cursor c = getDataBaseHelper().query(
                "items",
                new String[]{"_id", "ITEM_id", "item_name", "item_price", "thumb_small", "thumb_medium", "thumb_large", "picture", "item_url", "item_collection", "item_metal", "item_stone", "item_material", "item_color", "item_state", "item_category", "item_newest"},
                where,
                null,
                "item_newest desc" + (randomOrder ? ", random()" : "") + " limit " + count
        );
        if (c.moveToFirst()) {
            do {
                Product product = new Product();
                product.setItemNumber(c.getString(c.getColumnIndex("ITEM_id")));
                product.setName(c.getString(c.getColumnIndex("item_name")));
                product.setPrice(c.getInt(c.getColumnIndex("item_price")));
                product.setSmallThumbnail(c.getString(c.getColumnIndex("thumb_small")));
                product.setMediumThumbnail(c.getString(c.getColumnIndex("thumb_medium")));
                product.setLargeThumbnail(c.getString(c.getColumnIndex("thumb_large")));
                product.setLargeImage(c.getString(c.getColumnIndex("picture")));
                product.setUrl(c.getString(c.getColumnIndex("item_url")));
                product.setCollection(c.getString(c.getColumnIndex("item_collection")));
                product.setMetal(c.getString(c.getColumnIndex("item_metal")));
                product.setStone(c.getString(c.getColumnIndex("item_stone")));
                product.setMaterial(c.getString(c.getColumnIndex("item_material")));
                product.setColor(c.getString(c.getColumnIndex("item_color")));
                product.setState(c.getString(c.getColumnIndex("item_state")));
                product.setCategory(c.getString(c.getColumnIndex("item_category")));
                product.setIsNewest(c.getInt(c.getColumnIndex("item_newest")) == 1);
                products.add(product);
            } while (c.moveToNext());
        }
        c.close();
        return products;
    }

    /**
     * Replaces the stored wishlist ids with the given list; saveWishlistToDatabase builds the
     * rows.
     */
    public void saveWishlist(List<String> list) {
        saveWishlistToDatabase(list);
    }

    /**
     * Reads the saved wishlist ids into a set, so an id stored twice appears once.
     * getProductInWishlist reads the same table through getProductsInList.
     */
    public Set<String> getWishlist() {
        Set<String> wishlist = new HashSet<>();
        Cursor c = getDataBaseHelper().query(
                "wishlist",
                new String[]{"_id", "item_id"},
                null,
                null,
                null);
        if( c.moveToFirst() ) {
            do {
                String itemId = c.getString(c.getColumnIndex("item_id"));
                wishlist.add(itemId);
            } while ( c.moveToNext() );
        }
        c.close();
        return wishlist;
    }

    /**
     * Replaces the stored jewellery ids with the given list; saveJewelleryToDatabase builds the
     * rows.
     */
    public void saveJewellery(List<String> list) {
        saveJewelleryToDatabase(list);
    }

    /**
     * Reads the saved jewellery ids into a set, so duplicates appear once.
     */
    public Set<String> getJewellery() {
        Set<String> jewellery = new HashSet<>();
        Cursor c = getDataBaseHelper().query(
                "jewellery",
                new String[]{"_id", "item_id"},
                null,
                null,
                null);
        if( c.moveToFirst() ) {
            do {
                String itemId = c.getString(c.getColumnIndex("item_id"));
                jewellery.add(itemId);
            } while ( c.moveToNext() );
        }
        c.close();
        return jewellery;
    }

    public void saveProducts(List<Product> products) {
        saveProductsToDatabase(products);
    }

    public void saveMetadata(Map<String, Map<String, String>> metadataMapping) {
        saveMetadataToDatabase(metadataMapping);
    }

    /**
     * Builds one row per id, in list order; an empty list gives an empty array. deleteAndInsert
     * receives no where clause here, unlike saveMetadataToDatabaseAs, which passes a type filter.
     */
    private void saveWishlistToDatabase(List<String> itemIds) {
        int length = itemIds.size();
        ContentValues[] allValues = new ContentValues[length];
        for (int i = 0; i < length; i++) {
            String itemId = itemIds.get(i);
            ContentValues data = new ContentValues();
            data.put("item_id", itemId);
            allValues[i] = data;
        }
        getDataBaseHelper().deleteAndInsert("wishlist", allValues, null, null);
    }

    /**
     * Builds the jewellery rows the same way as the wishlist rows and hands them to
     * deleteAndInsert with no where clause.
     */
    private void saveJewelleryToDatabase(List<String> itemIds) {
        int length = itemIds.size();
        ContentValues[] allValues = new ContentValues[length];
        for (int i = 0; i < length; i++) {
            String itemId = itemIds.get(i);
            ContentValues data = new ContentValues();
            data.put("item_id", itemId);
            allValues[i] = data;
        }
        getDataBaseHelper().deleteAndInsert("jewellery", allValues, null, null);
    }

    /**
     * Turns each Product into one items row, in list order. basis_item_id, item_range,
     * item_subcollection and item_sizes are written here, but the readers in this enum do not map
     * them back into Product. They serve only the filters, the collection list and the size
     * matching.
     */
    private void saveProductsToDatabase(List<Product> products) {
        int length = products.size();
        ContentValues[] allValues = new ContentValues[length];
        for (int i = 0; i < length; i++) {
            Product product = products.get(i);
            ContentValues data = new ContentValues();
            data.put("ITEM_id", product.getItemNumber());
            data.put("basis_item_id", product.getBasisItemNumber());
            data.put("item_name", product.getName());
            data.put("item_price", product.getPrice());
            data.put("thumb_small", product.getSmallThumbnail());
            data.put("thumb_medium", product.getMediumThumbnail());
            data.put("thumb_large", product.getLargeThumbnail());
            data.put("picture", product.getLargeImage());
            data.put("item_url", product.getUrl());
            data.put("item_state", product.getState());
            data.put("item_collection", product.getCollection());
            data.put("item_subcollection", product.getSubCollection());
            data.put("item_metal", product.getMetal());
            data.put("item_stone", product.getStone());
            data.put("item_material", product.getMaterial());
            data.put("item_color", product.getColor());
            data.put("item_range", product.getRange());
            data.put("item_category", product.getCategory());
            // The boolean is stored as 1 or 0, and the readers treat only 1 as newest.
            data.put("item_newest", product.isNewest());

            // Each size id is followed by ';', so ids S1 and S2 give "S1;S2;". With no sizes, the
            // column holds an empty string rather than null.
            String sizeString = "";
            List<String> sizes = product.getSizeIds();
            if (sizes != null && sizes.size() > 0) {
                StringBuilder out = new StringBuilder();
                for (String s : product.getSizeIds()) {
                    out.append(s).append(";");
                }
                sizeString = out.toString();
            }

            data.put("item_sizes", sizeString);
            allValues[i] = data;
        }
        getDataBaseHelper().deleteAndInsert("items", allValues, null, null);
    }

    /**
     * Saves each metadata type separately. The outer key is the type stored in the type column,
     * which getMetadata later looks up through type.getValue(). The inner map goes from id to
     * display value. Each type is written in its own deleteAndInsert call.
     */
    private void saveMetadataToDatabase(Map<String, Map<String, String>> metadataMapping) {
        for (Map.Entry<String, Map<String, String>> values : metadataMapping.entrySet()) {
            saveMetadataToDatabaseAs(values.getKey(), values.getValue());
        }
    }

    /**
     * Writes one row per entry of the inner map; ids are unique within a type because they are map
     * keys. Row order follows the map's iteration order, which does not matter to readers because
     * getMetadata sorts by metadata_value.
     */
    private void saveMetadataToDatabaseAs(String key, Map<String, String> values) {
        int length = values.size();
        ContentValues[] allValues = new ContentValues[length];
        int i = 0;
        for (Map.Entry<String, String> value : values.entrySet()) {
            ContentValues data = new ContentValues();
            data.put("type", key);
            data.put("metadata_id", value.getKey());
            data.put("metadata_value", value.getValue());
            allValues[i++] = data;
        }

        // The type filter is passed along with the rows, so the replacement can be limited to this
        // type; the items, wishlist and jewellery saves pass none.
        String where = "type = ?";
        getDataBaseHelper().deleteAndInsert("metadata", allValues, where, new String[]{key});
    }

    /**
     * Builds the filter for range, category, metal and colour as a map. "where" holds SQL with ?
     * placeholders, or null when no argument is set; "data" holds the bound values in the same
     * order. range must equal its column exactly. The others match anywhere in the column through
     * LIKE with % on both ends, so "x" also matches a cell such as "x|y". Range R and colour C
     * give "item_range = ? and item_color like ?" with R and %C%.
     */
    private Map<String, Object> createWhere(String range, String category, String metal, String color) {
        Map<String, Object> data = new HashMap<>();

        List<String> whereObject = new ArrayList<>();
        String where = "";

        if (range != null) {
            whereObject.add(range);
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_range = ?";
        }

        if (category != null) {
            whereObject.add("%" + category + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_category like ?";
        }

        if (metal != null) {
            whereObject.add("%" + metal + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_metal like ?";
        }

        if (color != null) {
            whereObject.add("%" + color + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_color like ?";
        }

        // Callers test for null, not for the empty string, when deciding whether to prepend the
        // state condition, so an empty result must become null here.
        if (where.equals("")) {
            where = null;
        }

        data.put("where", where);
        data.put("data", whereObject);

        return data;
    }

    /**
     * Six-filter version used by getProductCursor, getProduct and getProductCount. The collection
     * clause, when present, comes first and so needs no leading " and ". The rest follow in the
     * order range, metal, stone, material, colour, and the "data" list mirrors that order exactly.
     */
    private Map<String, Object> createWhere(String range, String collection, String metal, String stone, String material, String color) {
        Map<String, Object> data = new HashMap<>();

        List<String> whereObject = new ArrayList<>();
        String where = "";

        if (collection != null) {
            whereObject.add("%" + collection + "%");
            // A collection containing '-' is treated as a sub-collection and matched against
            // item_subcollection; otherwise it is matched against item_collection. For example,
            // "abc-1" searches item_subcollection for %abc-1%, which also finds it inside a
            // '|'-joined cell.
            if (collection.contains("-")) {
                where += "item_subcollection like ?";
            } else {
                where += "item_collection like ?";
            }
        }

        // range is the only exact comparison; collection, metal, stone, material and colour use
        // LIKE, which in SQLite ignores ASCII letter case.
        if (range != null) {
            whereObject.add(range);
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_range = ?";
        }

        if (metal != null) {
            whereObject.add("%" + metal + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_metal like ?";
        }

        if (stone != null) {
            whereObject.add("%" + stone + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_stone like ?";
        }

        if (material != null) {
            whereObject.add("%" + material + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_material like ?";
        }

        if (color != null) {
            whereObject.add("%" + color + "%");
            if (!where.equals("")) {
                where += " and ";
            }
            where += "item_color like ?";
        }

        if (where.equals("")) {
            where = null;
        }

        data.put("where", where);
        data.put("data", whereObject);

        return data;
    }

    /**
     * Lower-cases the code before the lookup, so "EN-GB" finds "en-gb". A code missing from
     * translations falls back to the app's R.string.discontinued text in the current resources.
     */
    private String getTranslatedValueForRetired(String languageIso) {
        String s = languageIso.toLowerCase();
        return translations.containsKey(s) ?
                translations.get(s) :
                _context.getString(R.string.discontinued);
    }
}
