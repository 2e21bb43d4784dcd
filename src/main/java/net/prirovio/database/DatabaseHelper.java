/*
 * Creates and opens the local SQLite database with its items, metadata, wishlist and jewellery
 * tables, and wraps common reads and writes on it. The nested column classes give the table and
 * column names used both in the CREATE statements and by callers. Query methods return open
 * cursors that the caller must close. The two batch-write methods each run inside one transaction
 * and return 0 when any row fails, which leaves the table as it was.
 */
package net.prirovio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String tag = "DatabaseHelper";
	/**
	 * Version passed to SQLiteOpenHelper. onUpgrade is empty, so raising this number runs no
	 * schema change.
	 */
	private static final int _VERSION = 1;
	private static final String _NAME = "pandora_db";

	/**
	 * Column names for the items table. _ID from BaseColumns becomes its integer primary key.
	 */
	public static class ItemColumns implements BaseColumns {
		static final String TABLENAME = "items";
		static final String ITEM_ID = "ITEM_id";
		static final String BASIS_ITEM_ID  = "basis_item_id";
		static final String NAME = "item_name";
		public static final String COLLECTION = "item_collection";
		public static final String CATEGORY = "item_category";
		static final String SUBCOLLECTION = "item_subcollection";
		static final String SUBCATEGORY = "item_subcategory";
		public static final String METAL = "item_metal";
		public static final String MATERIAL = "item_material";
		public static final String COLOR = "item_color";
		public static final String STONE = "item_stone";
		static final String RELEASE_DATE = "item_release_date";
		static final String PRICE = "item_price";
		public static final String RANGE = "item_range";
		static final String NEWEST = "item_newest";
		static final String DESIGN = "item_design";
		static final String DETAILS = "item_details";
		static final String URL = "item_url";
		static final String STATE = "item_state";
		static final String SIZES = "item_sizes";
		static final String THUMBNAIL_SMALL = "thumb_small";
		static final String THUMBNAIL_MEDIUM = "thumb_medium";
		static final String THUMBNAIL_LARGE = "thumb_large";
		static final String PICTURE = "picture";
		static final String POPULAR_INDEX = "item_popular_index";
	}
	
	/**
	 * Each metadata row holds a type, an id within that type, and a display value.
	 */
	public static class MetadataColumns implements BaseColumns {
		static final String TABLENAME = "metadata";
		static final String TYPE_ID = "metadata_id";
		static final String METADATATYPE = "type";
		static final String VALUE = "metadata_value";
	}
	
	public static class WishlistColumns implements BaseColumns {
		public static final String TABLENAME = "wishlist";
		public static final String ITEM_ID = "item_id";
	}
	
	public static class JewelleryColumns implements BaseColumns { 
		public static final String TABLENAME = "jewellery";
		public static final String ITEM_ID = "item_id";
	}

	DatabaseHelper(Context context) {
		super(context, _NAME, null, _VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All four tables are created in one transaction, so an exception leaves none of them
		// behind.
		db.beginTransaction();
		try {
			String sqlCreate = "CREATE TABLE " + ItemColumns.TABLENAME + " ("
					+ ItemColumns._ID + " INTEGER PRIMARY KEY, "
					+ ItemColumns.ITEM_ID + " TEXT, "
					+ ItemColumns.BASIS_ITEM_ID + " TEXT, "
					+ ItemColumns.NAME + " TEXT, "
					+ ItemColumns.COLLECTION + " TEXT, "
					+ ItemColumns.CATEGORY + " TEXT, "
					+ ItemColumns.SUBCOLLECTION + " TEXT, "
					+ ItemColumns.SUBCATEGORY + " TEXT, "
					+ ItemColumns.METAL + " TEXT, "
					+ ItemColumns.MATERIAL + " TEXT, "
					+ ItemColumns.COLOR + " TEXT, "
					+ ItemColumns.STONE + " TEXT, "
					+ ItemColumns.RELEASE_DATE + " TEXT, "
					+ ItemColumns.PRICE + " INTEGER, "
					+ ItemColumns.RANGE + " INTEGER, "
					+ ItemColumns.NEWEST + " NUMERIC, "
					+ ItemColumns.DESIGN + " NUMERIC, "
					+ ItemColumns.DETAILS + " TEXT, "
					+ ItemColumns.URL + " TEXT, "
					+ ItemColumns.STATE + " TEXT, "
					+ ItemColumns.SIZES + " TEXT, "
					+ ItemColumns.THUMBNAIL_SMALL + " TEXT, "
					+ ItemColumns.THUMBNAIL_MEDIUM + " TEXT, "
					+ ItemColumns.THUMBNAIL_LARGE + " TEXT, " 
					+ ItemColumns.PICTURE + " TEXT, "
					+ ItemColumns.POPULAR_INDEX + " INTEGER);";

			db.execSQL(sqlCreate);

			sqlCreate = "CREATE TABLE " + MetadataColumns.TABLENAME + " ("
					+ MetadataColumns._ID + " INTEGER PRIMARY KEY, "
					+ MetadataColumns.METADATATYPE + " TEXT, "
					+ MetadataColumns.TYPE_ID + " TEXT, "
					+ MetadataColumns.VALUE + " TEXT);";

			db.execSQL(sqlCreate);
			
			sqlCreate = "CREATE TABLE " + WishlistColumns.TABLENAME + " ("
					+ WishlistColumns._ID + " INTEGER PRIMARY KEY, "
					+ WishlistColumns.ITEM_ID + " TEXT);";

			db.execSQL(sqlCreate);		
		
			sqlCreate = "CREATE TABLE " + JewelleryColumns.TABLENAME + " ("
					+ JewelleryColumns._ID + " INTEGER PRIMARY KEY, "
					+ JewelleryColumns.ITEM_ID + " TEXT);";

			db.execSQL(sqlCreate);		
			
			// Reached only when every CREATE has succeeded. Without this call, endTransaction
			// rolls everything back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// transaction is rolled back
		} catch (Exception e) {
			// transaction is rolled back
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Builds a SELECT over a single table with no grouping. selectionArgs fill the ? placeholders
	 * in where, and the cursor stays open for the caller.
	 */
	public Cursor query(String table, String[] columns, String where, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(table);

		Cursor c = qBuilder.query(this.getReadableDatabase(), columns, where, selectionArgs, null, null, sortOrder);
		return c;
	}
	
	/**
	 * Returns a one-row, one-column cursor that holds the count. When where is null, no arguments
	 * are bound. The table name and where text are joined into the SQL string.
	 */
	public Cursor queryCount(String table, String where, String[] selectionArgs) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c;
		if (where == null) {
			c = db.rawQuery("SELECT COUNT(*) FROM " + table , null);
		} else {
			c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where , selectionArgs);
		}
		return c;
	}
	
	/**
	 * Lists each distinct value of one column over the whole table, with no filter or ordering.
	 */
	public Cursor distinct( String table, String column) {

		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT distinct " + column + " FROM " + table ;
		Cursor c = db.rawQuery(query,null);


		return c;
	}

	public long insert(String tablename, ContentValues values) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return this.getWritableDatabase().insert(tablename, null, values);
	}
	
	/**
	 * Skips null entries and does not count them. With four values, one of them null, it returns
	 * 3. It returns 0 if any insert fails or throws, and in that case no row is kept.
	 */
	public int insert(String tablename, ContentValues[] values) {
		SQLiteDatabase db = this.getWritableDatabase();
		int numberOfValuesInserted = 0;
		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				if (cv != null) {
					// SQLiteDatabase.insert reports a failed insert as -1 instead of throwing.
					long id = db.insert(tablename, null, cv);
					
					if (id == -1) {
						return 0; // failed to insert, transaction is rolled back
					}
					numberOfValuesInserted++;
				}
			}
			db.setTransactionSuccessful();
			return numberOfValuesInserted;
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
	}

	public int delete(String tablename, String whereClause, String[] selectionArgs) {
	    // Returns the number of rows removed.
	    return this.getWritableDatabase().delete(tablename, whereClause, selectionArgs);
	}
	
	//deletes and inserts at once
	public int deleteAndInsert(String tablename, ContentValues[] values, String where, String[] selectionArgs) {
		// Swaps the rows matched by where for the given values as one unit. If any insert fails,
		// the delete is undone as well and 0 is returned.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		int numberOfValuesInserted = 0;
		try {
			// Runs inside the transaction, so a later failed insert restores the deleted rows.
			db.delete(tablename, where, selectionArgs);
			
			for (ContentValues cv : values) {
				if (cv != null) {
					long id = db.insert(tablename, null, cv);
					
					if (id == -1) {
						return 0; // failed to insert, transaction is rolled back
					}
					numberOfValuesInserted++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Resets the count so the caller sees 0, which matches the rolled-back table.
			numberOfValuesInserted = 0;
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return numberOfValuesInserted;
	}
}
