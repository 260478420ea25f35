package com.solberix.apptuse.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solberix.apptuse.jsonclass.Category;
import com.solberix.apptuse.jsonclass.Contact;
import com.solberix.apptuse.jsonclass.IndividualProductReponse;
import com.solberix.apptuse.jsonclass.Option;
import com.solberix.apptuse.jsonclass.Product;
import com.solberix.apptuse.jsonclass.SectionData;
import com.solberix.apptuse.jsonclass.SectionDatum;
import com.solberix.apptuse.jsonclass.SectionDatum4;
import com.solberix.apptuse.jsonclass.SectionDatum_;
import com.solberix.apptuse.jsonclass.Social;
import com.solberix.apptuse.jsonclass.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's local SQLite store: the catalogue (products, categories, options, variants), the cart,
 * favourites, store details and home banners. One shared instance, see getInstance. Text columns
 * never hold NULL; option values are stored joined by ":;". Cart figures count only lines whose
 * product and variant are stored.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "apptuse.db";
	private static final int DATABASE_VERSION = 1;
	private static final String SEPARATOR = ":;";

	private static final String[] TABLES = { "product", "category", "product_category", "options", "variant",
			"cart", "favourite", "store_details", "banner_top", "banner_middle", "banner_bottom", "banner_list" };
	private static final String[] COLUMNS = {
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, name TEXT, description TEXT, image TEXT,"
					+ " images TEXT, price TEXT, special_price TEXT, best_price TEXT, quantity INTEGER,"
					+ " option_count TEXT, variant_count TEXT, update_status TEXT, share_url TEXT, brand TEXT,"
					+ " product_code TEXT, date_added TEXT, attribute_group TEXT",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, parent_id INTEGER, name TEXT",
			"product_id INTEGER, category_id INTEGER, UNIQUE (product_id, category_id)",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, option_id INTEGER, product_id INTEGER, position INTEGER,"
					+ " name TEXT, option_values TEXT",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, variant_id INTEGER, product_id INTEGER, price TEXT,"
					+ " option_values TEXT, special_price TEXT, quantity INTEGER",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, variant_id INTEGER, quantity INTEGER, price REAL",
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, variant_id INTEGER, price REAL",
			"key TEXT, value TEXT",
			"link_type TEXT, linked_to TEXT, banner_url TEXT",
			"link_type TEXT, linked_to TEXT, banner_url TEXT",
			"title TEXT, product_ids INTEGER",
			"link_title TEXT, url TEXT" };
	/** The first five tables hold the catalogue. */
	private static final int CATALOGUE_TABLES = 5;

	private static final String IN_CATEGORY = "p.product_id IN (SELECT product_id FROM product_category WHERE category_id = ?)";
	private static final String VARIANT_ROWS = "SELECT _id, variant_id, price, option_values, special_price, quantity FROM variant WHERE ";
	private static final String CART_FROM = " FROM cart c JOIN product p ON p.product_id = c.product_id"
			+ " JOIN variant v ON v.variant_id = c.variant_id AND v.product_id = c.product_id";
	private static final String CART_LINE = "product_id = ? AND variant_id = ?";

	private static DatabaseHelper instance;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * The shared helper on the application context (made anew when the application changes, as
	 * between test runs).
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new DatabaseHelper(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < TABLES.length; i++) {
			db.execSQL("CREATE TABLE " + TABLES[i] + " (" + COLUMNS[i] + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	public boolean isOpen() {
		return getWritableDatabase().isOpen();
	}

	// ---------------------------------------------------------------- catalogue

	/** Empties the catalogue tables; cart, favourites, store details and banners stay. */
	public void truncateDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < CATALOGUE_TABLES; i++) {
				db.delete(TABLES[i], null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Adds the products with their category links, options and variants. */
	public void addProducts(List<Product> products) {
		if (products == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Product product : products) {
				db.insert("product", null, productValues(product));
				addProductParts(db, product);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addCategory(List<Category> categories) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (categories != null) {
			for (Category category : categories) {
				rows.add(values("category_id", category.getCategoryId(), "parent_id", category.getParentId(),
						"name", category.getName()));
			}
		}
		insertRows("category", false, rows);
	}

	/**
	 * Stores a product fetched on its own: its row is updated (or added) and marked as having its
	 * details, its options and variants are replaced, and its category links are kept and extended.
	 */
	public void updateProductDetails(IndividualProductReponse response) {
		if (response == null || !response.getSuccess() || response.getData() == null) {
			return;
		}
		Product product = response.getData();
		String[] id = { String.valueOf(product.getProductId()) };
		ContentValues values = productValues(product);
		values.put("update_status", "1");
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.update("product", values, "product_id = ?", id) == 0) {
				db.insert("product", null, values);
			}
			db.delete("options", "product_id = ?", id);
			db.delete("variant", "product_id = ?", id);
			addProductParts(db, product);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The product's update_status: "1" when its details are stored, "" otherwise or when unknown. */
	public String getProductUpdateStatus(String productId) {
		return value("SELECT update_status FROM product WHERE product_id = ?", productId);
	}

	public Cursor getProductData(String productId) {
		return products("p.product_id = ?", "p._id", productId);
	}

	public Cursor getAllProductsData() {
		return products(null, "p._id");
	}

	public Cursor getAllHomeData(String sortOption) {
		return products(null, sortOrder(sortOption));
	}

	public Cursor getAllDataSearch(String text) {
		return products("p.name LIKE ?", "p._id", "%" + text + "%");
	}

	public Cursor getAllCategoryData(String categoryId) {
		return products(IN_CATEGORY, "p._id", categoryId);
	}

	public Cursor getAllCategoryDataSort(String categoryId, String sortOption) {
		return products(IN_CATEGORY, sortOrder(sortOption), categoryId);
	}

	public Cursor getAllCategoryDataSearch(String categoryId, String text) {
		return products(IN_CATEGORY + " AND p.name LIKE ?", "p._id", categoryId, "%" + text + "%");
	}

	public boolean isProductAvailable(int productId) {
		return number("SELECT COUNT(*) FROM product WHERE product_id = ?", productId) > 0;
	}

	/** Categories under the given parent ("0" for the top level): _id, category_id, parent_id, name. */
	public Cursor getSubCategories(String parentId) {
		return query("SELECT _id, category_id, parent_id, name FROM category WHERE parent_id = ? ORDER BY _id", parentId);
	}

	/** Number of child categories of the category. */
	public int getCategoryCount(int categoryId) {
		return number("SELECT COUNT(*) FROM category WHERE parent_id = ?", categoryId);
	}

	public String getCategoryName(int categoryId) {
		return value("SELECT name FROM category WHERE category_id = ?", categoryId);
	}

	public boolean isCategoryAvailable(int categoryId) {
		return number("SELECT COUNT(*) FROM category WHERE category_id = ?", categoryId) > 0;
	}

	// ---------------------------------------------------------------- options and variants
	// Variant rows: _id, variant_id, price, option values, special_price, quantity.

	public String[][] getFirstVariantForProduct(int productId) {
		return rows(VARIANT_ROWS + "product_id = ? ORDER BY _id LIMIT 1", productId);
	}

	public String[][] getVariantForProduct(long variantId) {
		return rows(VARIANT_ROWS + "variant_id = ? ORDER BY _id", variantId);
	}

	/** The product's variant whose option values are exactly the given ones (none when no match). */
	public String[][] getVariantForProductFromOptionParam(int productId, String[] optionValues) {
		return rows(VARIANT_ROWS + "product_id = ? AND option_values = ? ORDER BY _id", productId,
				TextUtils.join(SEPARATOR, optionValues));
	}

	/** Stock quantity of the variant, 0 when unknown. */
	public int getVariantQuantityForCartProductUpdateCheck(long variantId) {
		return number("SELECT quantity FROM variant WHERE variant_id = ?", variantId);
	}

	/** Option rows by position: _id, option_id, product_id, position, name, option values. */
	public String[][] getOptionsEntryForProduct(int productId) {
		return rows("SELECT _id, option_id, product_id, position, name, option_values FROM options"
				+ " WHERE product_id = ? ORDER BY position", productId);
	}

	/** The values of the option, empty when unknown. */
	public String[] getOptionValues(int optionId) {
		String values = value("SELECT option_values FROM options WHERE option_id = ?", optionId);
		return values.length() == 0 ? new String[0] : values.split(SEPARATOR);
	}

	// ---------------------------------------------------------------- cart

	/** Adds one of the variant to the cart at the given unit price. */
	public void addToCart(Context context, int productId, long variantId, double price) {
		String quantity = value("SELECT quantity FROM cart WHERE " + CART_LINE, productId, variantId);
		if (quantity.length() == 0) {
			getWritableDatabase().insert("cart", null,
					values("product_id", productId, "variant_id", variantId, "quantity", 1, "price", price));
		} else {
			getWritableDatabase().update("cart", values("quantity", Integer.parseInt(quantity) + 1, "price", price),
					CART_LINE, strings(productId, variantId));
		}
	}

	public void removeFromCart(Context context, int productId, long variantId) {
		getWritableDatabase().delete("cart", CART_LINE, strings(productId, variantId));
	}

	public void updateProductCartQuantity(int productId, long variantId, int quantity) {
		getWritableDatabase().update("cart", values("quantity", quantity), CART_LINE, strings(productId, variantId));
	}

	/** Number of items in the cart (sum of the quantities). */
	public int getCartCount() {
		return number("SELECT IFNULL(SUM(c.quantity), 0)" + CART_FROM);
	}

	/** [0] total price with two decimals, [1] number of items. */
	public String[] getCartSubTotal() {
		String[] totals = rows("SELECT IFNULL(SUM(c.price * c.quantity), 0), IFNULL(SUM(c.quantity), 0)" + CART_FROM)[0];
		return new String[] { String.format(Locale.US, "%.2f", Double.parseDouble(totals[0])), totals[1] };
	}

	/**
	 * Cart lines: 0 _id, 1 product_id, 2 name, 3 description, 4 image, 5 images, 6 variant price,
	 * 7 variant special_price, 8 unit price, 9 quantity, 10 option_count, 11 variant_count,
	 * 12 update_status, 13 share_url, 14 brand, 15 product_code, 16 quantity, 17 variant_id,
	 * 18 variant stock.
	 */
	public String[][] getCart() {
		return rows("SELECT c._id, c.product_id, p.name, p.description, p.image, p.images, v.price, v.special_price,"
				+ " c.price, c.quantity, p.option_count, p.variant_count, p.update_status, p.share_url, p.brand,"
				+ " p.product_code, c.quantity, c.variant_id, v.quantity" + CART_FROM + " ORDER BY c._id");
	}

	/** Cart lines with columns cart_quantity, quantity (stock) and name. */
	public Cursor getCartQuantity() {
		return query("SELECT c.quantity AS cart_quantity, v.quantity AS quantity, p.name AS name" + CART_FROM
				+ " ORDER BY c._id");
	}

	/**
	 * Cart lines keyed 0..n-1, each with product_id, quantity, variant_id and options: a JSON array
	 * of {"name", "value"} pairing the product's options with the variant's values.
	 */
	public Map<Integer, Map<String, String>> getCartFormPostForCheckout() {
		Map<Integer, Map<String, String>> lines = new LinkedHashMap<Integer, Map<String, String>>();
		String[][] cart = rows("SELECT c.product_id, c.quantity, c.variant_id, v.option_values" + CART_FROM
				+ " ORDER BY c._id");
		for (int i = 0; i < cart.length; i++) {
			String[][] options = getOptionsEntryForProduct(Integer.parseInt(cart[i][0]));
			String[] optionValues = cart[i][3].split(SEPARATOR);
			JsonArray pairs = new JsonArray();
			for (int j = 0; j < options.length && j < optionValues.length; j++) {
				JsonObject pair = new JsonObject();
				pair.addProperty("name", options[j][4]);
				pair.addProperty("value", optionValues[j]);
				pairs.add(pair);
			}
			Map<String, String> line = new HashMap<String, String>();
			line.put("product_id", cart[i][0]);
			line.put("quantity", cart[i][1]);
			line.put("variant_id", cart[i][2]);
			line.put("options", pairs.toString());
			lines.put(i, line);
		}
		return lines;
	}

	// ---------------------------------------------------------------- favourites

	/** Makes the product a favourite with the given variant (0 for none) and price. */
	public void addFav(int productId, long variantId, double price) {
		removeFav(productId);
		getWritableDatabase().insert("favourite", null,
				values("product_id", productId, "variant_id", variantId, "price", price));
	}

	public void removeFav(int productId) {
		getWritableDatabase().delete("favourite", "product_id = ?", strings(productId));
	}

	public boolean getFav_stat(int productId) {
		return number("SELECT COUNT(*) FROM favourite WHERE product_id = ?", productId) > 0;
	}

	/**
	 * Favourites: 0 _id, 1 product_id, 2 name, 3 description, 4 image, 5 images, 6 price,
	 * 7 special_price, 8 saved price, 9 quantity, 10 to 15 as the product columns, 16 variant_id,
	 * 17 attribute_group.
	 */
	public String[][] getFavourite() {
		return rows("SELECT f._id, f.product_id, p.name, p.description, p.image, p.images, p.price, p.special_price,"
				+ " f.price, p.quantity, p.option_count, p.variant_count, p.update_status, p.share_url, p.brand,"
				+ " p.product_code, f.variant_id, p.attribute_group"
				+ " FROM favourite f JOIN product p ON p.product_id = f.product_id ORDER BY f._id");
	}

	// ---------------------------------------------------------------- store details and banners

	/** Replaces the store details with the contact and social entries. */
	public void addStoreDetails(List<Contact> contacts, List<Social> socials) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (contacts != null) {
			for (Contact contact : contacts) {
				rows.add(values("key", contact.getKey(), "value", contact.getValue()));
			}
		}
		if (socials != null) {
			for (Social social : socials) {
				rows.add(values("key", social.getKey(), "value", social.getValue()));
			}
		}
		insertRows("store_details", true, rows);
	}

	public Map<String, String> getStoreDetails() {
		Map<String, String> details = new HashMap<String, String>();
		for (String[] row : rows("SELECT key, value FROM store_details")) {
			details.put(row[0], row[1]);
		}
		return details;
	}

	public void addBannerTopDetails(List<SectionDatum> banners) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (banners != null) {
			for (SectionDatum banner : banners) {
				rows.add(values("link_type", banner.getLinkType(), "linked_to", banner.getLinkedTo(),
						"banner_url", banner.getBannerUrl()));
			}
		}
		insertRows("banner_top", true, rows);
	}

	public void addBannerMiddleDetails(List<SectionDatum_> banners) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (banners != null) {
			for (SectionDatum_ banner : banners) {
				rows.add(values("link_type", banner.getLinkType(), "linked_to", banner.getLinkedTo(),
						"banner_url", banner.getBannerUrl()));
			}
		}
		insertRows("banner_middle", true, rows);
	}

	/** Stores the grid title once per product id. */
	public void addBannerBottomDetails(SectionData section) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (section != null && section.getProductIds() != null) {
			for (Integer productId : section.getProductIds()) {
				rows.add(values("title", section.getTitle(), "product_ids", productId));
			}
		}
		insertRows("banner_bottom", true, rows);
	}

	public void addBannerListDetails(List<SectionDatum4> links) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (links != null) {
			for (SectionDatum4 link : links) {
				rows.add(values("link_title", link.getLinkTitle(), "url", link.getUrl()));
			}
		}
		insertRows("banner_list", true, rows);
	}

	public Cursor getAllTopBannerData() {
		return query("SELECT link_type, linked_to, banner_url FROM banner_top ORDER BY rowid");
	}

	public Cursor getAllMiddleBannerData() {
		return query("SELECT link_type, linked_to, banner_url FROM banner_middle ORDER BY rowid");
	}

	public Cursor getAllBottomBannerData() {
		return query("SELECT title, product_ids FROM banner_bottom ORDER BY rowid");
	}

	public Cursor getAllListBannerData() {
		return query("SELECT link_title, url FROM banner_list ORDER BY rowid");
	}

	// ---------------------------------------------------------------- helpers

	/** The product row; update_status is "1" when the variants came with it. */
	private static ContentValues productValues(Product product) {
		List<Option> options = product.getOptions();
		List<Variant> variants = product.getVariants();
		return values("product_id", product.getProductId(), "name", product.getName(),
				"description", product.getDescription(), "image", product.getImage(), "images", product.getImages(),
				"price", product.getPrice(), "special_price", product.getSpecialPrice(),
				"best_price", product.getBestPrice(), "quantity", product.getQuantity(),
				"option_count", options == null ? null : options.size(),
				"variant_count", variants == null ? null : variants.size(),
				"update_status", variants == null ? null : "1", "share_url", product.getShareUrl(),
				"brand", product.getBrand(), "product_code", product.getProductCode(),
				"date_added", product.getDateAdded(), "attribute_group", product.getAttributeGroups());
	}

	/** Adds the product's missing category links and the options and variants it came with. */
	private static void addProductParts(SQLiteDatabase db, Product product) {
		int productId = product.getProductId();
		if (product.getCategoryIds() != null) {
			for (Integer categoryId : product.getCategoryIds()) {
				db.insertWithOnConflict("product_category", null,
						values("product_id", productId, "category_id", categoryId), SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		if (product.getOptions() != null) {
			for (Option option : product.getOptions()) {
				db.insert("options", null, values("option_id", option.getId(), "product_id", productId,
						"position", option.getPosition(), "name", option.getName(), "option_values", join(option.getValues())));
			}
		}
		if (product.getVariants() != null) {
			for (Variant variant : product.getVariants()) {
				db.insert("variant", null, values("variant_id", variant.getVariantId(), "product_id", productId,
						"price", variant.getPrice(), "option_values", join(variant.getOptionValues()),
						"special_price", variant.getSpecialPrice(), "quantity", variant.getQuantity()));
			}
		}
	}

	/**
	 * Column/value pairs as text, null as "". Numbers turn back into numbers through the INTEGER
	 * and REAL column types; lists and JSON objects are stored as their toString().
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1].toString());
		}
		return values;
	}

	private static String join(List<String> values) {
		return values == null ? "" : TextUtils.join(SEPARATOR, values);
	}

	private static String[] strings(Object... args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		return strings;
	}

	/** Sort index of R.array.sort_options: 0 catalogue order, 1/2 price up/down, 3/4 name A-Z/Z-A. */
	private static String sortOrder(String sortOption) {
		switch (sortOption == null ? "" : sortOption) {
			case "1":
				return "CAST(p.best_price AS REAL), p._id";
			case "2":
				return "CAST(p.best_price AS REAL) DESC, p._id";
			case "3":
				return "p.name COLLATE NOCASE, p._id";
			case "4":
				return "p.name COLLATE NOCASE DESC, p._id";
			default:
				return "p._id";
		}
	}

	private void insertRows(String table, boolean replace, List<ContentValues> rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (replace) {
				db.delete(table, null, null);
			}
			for (ContentValues row : rows) {
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Product rows with all product columns. */
	private Cursor products(String where, String order, Object... args) {
		return query("SELECT p.* FROM product p" + (where == null ? "" : " WHERE " + where) + " ORDER BY " + order, args);
	}

	private Cursor query(String sql, Object... args) {
		return getReadableDatabase().rawQuery(sql, strings(args));
	}

	/** All rows of the query as text, NULL as "". */
	private String[][] rows(String sql, Object... args) {
		Cursor cursor = query(sql, args);
		try {
			String[][] rows = new String[cursor.getCount()][cursor.getColumnCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				for (int j = 0; j < rows[i].length; j++) {
					rows[i][j] = cursor.isNull(j) ? "" : cursor.getString(j);
				}
			}
			return rows;
		} finally {
			cursor.close();
		}
	}

	/** First column of the first row, "" when there is none. */
	private String value(String sql, Object... args) {
		String[][] rows = rows(sql, args);
		return rows.length == 0 ? "" : rows[0][0];
	}

	private int number(String sql, Object... args) {
		String value = value(sql, args);
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}
}
