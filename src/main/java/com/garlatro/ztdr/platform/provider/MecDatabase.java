/*
 * Builds a local SQLite schema of eight tables that describe pages. Each page has one pagebase
 * row. The pagination, bottom-bar, table, article, list, search and form rows point back to it
 * through a pagebase_id column. Table names, column names and CREATE statements are kept in nested
 * constant interfaces, and onCreate runs the statements on a fresh file. Both an upgrade and the
 * public update method drop every table and rebuild the schema, so all stored rows are lost.
 */
package com.garlatro.ztdr.platform.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MecDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mecplatform.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, so a device holding
	 * version 1 gets onUpgrade(db, 1, 2) on first open.
	 */
	private static final int DATABASE_VERSION = 2;

	public MecDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no schema yet, inside the helper's own transaction, so if
		// one statement throws none of the tables are kept.
		db.execSQL(CreateSqlString.PAGEBASE);
		db.execSQL(CreateSqlString.PAGEBEAN);
		db.execSQL(CreateSqlString.PAGELISTBOTTOM);
		db.execSQL(CreateSqlString.TABLEDETAILS);
		db.execSQL(CreateSqlString.ARTICLEDETAILS);
		db.execSQL(CreateSqlString.LISTITEMS);
		db.execSQL(CreateSqlString.SEARCHITEMS);
		db.execSQL(CreateSqlString.FORMITEMS);
	}

	/**
	 * Each statement gives its table an autoincrement integer key plus UNIQUE ON CONFLICT REPLACE
	 * on that same key. An insert that reuses an id therefore deletes the old row instead of
	 * failing: inserting pagebase_id 5 twice leaves one row holding the second insert's values.
	 */
	public interface CreateSqlString {
		/**
		 * Root row per page: name, tag and service are required, data may be null.
		 */
		String PAGEBASE = "CREATE TABLE " + Tables.PAGEBASE
				+ " (" + PageBasesColumns.PAGEBASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PageBasesColumns.PAGEBASE_NAME + " TEXT NOT NULL," + PageBasesColumns.PAGEBASE_TAG + " TEXT NOT NULL,"
				+ PageBasesColumns.PAGEBASE_SERVICE + " TEXT NOT NULL," + PageBasesColumns.PAGEBASE_DATA + " TEXT,"
				+ "UNIQUE (" + PageBasesColumns.PAGEBASE_ID + ") ON CONFLICT REPLACE)";

		/**
		 * Pagination state: the six counters are NOT NULL, so an insert that omits any of them is
		 * rejected. bottom_id and pagebase_id link to a bottom-bar row and a page. When
		 * foreign-key enforcement is on, ON UPDATE CASCADE rewrites these links if a parent's id
		 * changes.
		 */
		String PAGEBEAN = "CREATE TABLE " + Tables.PAGEBEAN
				+ " (" + PageBeansColumns.PAGEBEAN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PageBeansColumns.PAGE_COUNT + " INTEGER NOT NULL," + PageBeansColumns.LIST_COUNT
				+ " INTEGER NOT NULL," + PageBeansColumns.CURRENT_PAGE_NO + " INTEGER NOT NULL,"
				+ PageBeansColumns.PRE_PAGE_NO + " INTEGER NOT NULL," + PageBeansColumns.NEXT_PAGE_NO
				+ " INTEGER NOT NULL," + PageBeansColumns.PAGE_SIZE + " INTEGER NOT NULL,"
				+ PageBeansColumns.BOTTOM_ID + " INTEGER  REFERENCES "
				+ Tables.PAGELISTBOTTOM + "(" + PageListBotomsColumns.BOTTOM_ID + ") ON UPDATE CASCADE,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES "
				+ Tables.PAGEBASE + "(" + PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE,"
				+ "UNIQUE (" + PageBeansColumns.PAGEBEAN_ID + ") ON CONFLICT REPLACE)";

		/**
		 * Bottom-bar rows need name, tag and value, while service and data are optional.
		 */
		String PAGELISTBOTTOM = "CREATE TABLE " + Tables.PAGELISTBOTTOM
				+ " (" + PageListBotomsColumns.BOTTOM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PageListBotomsColumns.BOTTOM_NAME + " TEXT NOT NULL," + PageListBotomsColumns.BOTTOM_TAG
				+ " TEXT NOT NULL," + PageListBotomsColumns.BOTTOM_VALUE + " TEXT NOT NULL,"
				+ PageListBotomsColumns.BOTTOM_SERVICE + " TEXT,"
				+ PageListBotomsColumns.BOTTOM_DATA + " TEXT,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES "
				+ Tables.PAGEBASE + "(" + PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE,"
				+ "UNIQUE (" + PageListBotomsColumns.BOTTOM_ID + ") ON CONFLICT REPLACE)";

		/**
		 * Here and in the next three tables the page link is built from
		 * PageBeansColumns.PAGEBASE_ID, whose text is the same pagebase_id as every other
		 * interface's constant.
		 */
		String TABLEDETAILS = "CREATE TABLE " + Tables.TABLEDETAILS
				+ " (" + TableDetailsColumns.TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TableDetailsColumns.TABLE_LABEL + " TEXT NOT NULL," + TableDetailsColumns.TABLE_NAME
				+ " TEXT NOT NULL," + TableDetailsColumns.TABLE_TYPE + " TEXT NOT NULL,"
				+ TableDetailsColumns.TABLE_SERVICE + " TEXT,"
				+ TableDetailsColumns.TABLE_PARAMS + " TEXT,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES " + Tables.PAGEBASE
				+ "(" + PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE,"
				+ "UNIQUE (" + TableDetailsColumns.TABLE_ID + ") ON CONFLICT REPLACE)";

		String ARTICLEDETAILS = "CREATE TABLE " + Tables.ARTICLEDETAILS + " ("
				+ ArticleDetailsColumns.ARTICLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ArticleDetailsColumns.ARTICLE_TITLE + " TEXT NOT NULL,"
				+ ArticleDetailsColumns.ARTICLE_TIME + " TEXT NOT NULL,"
				+ ArticleDetailsColumns.ARTICLE_CONTENT + " TEXT NOT NULL,"
				+ ArticleDetailsColumns.ARTICLE_SERVICE + " TEXT,"
				+ ArticleDetailsColumns.ARTICLE_PARAMS + " TEXT,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES " + Tables.PAGEBASE
				+ "(" + PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE,"
				+ "UNIQUE (" + ArticleDetailsColumns.ARTICLE_ID + ") ON CONFLICT REPLACE)";

		/**
		 * All four display fields are NOT NULL, so a list row with a null image or time is
		 * refused.
		 */
		String LISTITEMS = "CREATE TABLE " + Tables.LISTITEMS + " ("
				+ ListItemsColumns.LISTITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ListItemsColumns.LISTITEM_IMAGE + " TEXT NOT NULL,"
				+ ListItemsColumns.LISTITEM_TITLE + " TEXT NOT NULL,"
				+ ListItemsColumns.LISTITEM_LABLE + " TEXT NOT NULL,"
				+ ListItemsColumns.LISTITEM_TIME + " TEXT NOT NULL,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES " + Tables.PAGEBASE + "("
				+ PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE," + "UNIQUE ("
				+ ListItemsColumns.LISTITEM_ID + ") ON CONFLICT REPLACE)";


		String SEARCHITEMS = "CREATE TABLE " + Tables.SEARCHITEMS + " ("
				+ SearchItemsColumns.SEARCHITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SearchItemsColumns.SEARCHITEM_LABEL + " TEXT NOT NULL,"
				+ SearchItemsColumns.SEARCHITEM_NAME + " TEXT NOT NULL,"
				+ SearchItemsColumns.SEARCHITEM_TYPE + " TEXT NOT NULL,"
				+ SearchItemsColumns.SEARCHITEM_SERVICE + " TEXT,"
				+ SearchItemsColumns.SEARCHITEM_PARAMS + " TEXT,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES " + Tables.PAGEBASE + "("
				+ PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE," + "UNIQUE ("
				+ SearchItemsColumns.SEARCHITEM_ID + ") ON CONFLICT REPLACE)";

		/**
		 * Form rows carry an optional spinner-service column next to the optional service and
		 * params columns.
		 */
		String FORMITEMS = "CREATE TABLE " + Tables.FORMITEMS + " ("
				+ FormItemsColumns.FORMITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FormItemsColumns.FORMITEM_LABEL + " TEXT NOT NULL,"
				+ FormItemsColumns.FORMITEM_NAME + " TEXT NOT NULL,"
				+ FormItemsColumns.FORMITEM_TYPE + " TEXT NOT NULL,"
				+ FormItemsColumns.FORMITEM_SPINNER_SERVICE + " TEXT,"
				+ FormItemsColumns.FORMITEM_SERVICE + " TEXT,"
				+ FormItemsColumns.FORMITEM_PARAMS + " TEXT,"
				+ PageBeansColumns.PAGEBASE_ID + " INTEGER  REFERENCES " + Tables.PAGEBASE
				+ "(" + PageBasesColumns.PAGEBASE_ID + ") ON UPDATE CASCADE," + "UNIQUE ("
				+ FormItemsColumns.FORMITEM_ID + ") ON CONFLICT REPLACE)";
	}

	/**
	 * The CREATE and DROP statements both read these names, but a database already on a device
	 * keeps its existing tables until a rebuild recreates them.
	 */
	public interface Tables {
		String PAGEBASE = "pagebase";
		String PAGEBEAN = "pagebean";
		String PAGELISTBOTTOM = "pagelistbottom";
		String TABLEDETAILS = "tabledetails";
		String ARTICLEDETAILS = "articledetails";
		String LISTITEMS = "listitems";
		String SEARCHITEMS = "searchitems";
		String FORMITEMS = "formitems";
		String PAGEMODULE = "pagemoudle";
	}

	/**
	 * Each child interface repeats PAGEBASE_ID with this same text, because that column is the
	 * join key back to pagebase.
	 */
	public interface PageBasesColumns {
		String PAGEBASE_ID = "pagebase_id";
		String PAGEBASE_NAME = "pagebase_name";
		String PAGEBASE_TAG = "pagebase_tag";
		String PAGEBASE_SERVICE = "pagebase_service";
		String PAGEBASE_DATA = "pagebase_data";

	}

	public interface PageBeansColumns {
		String PAGEBEAN_ID = "pagebean_id";
		String PAGE_COUNT = "page_count";
		String LIST_COUNT = "list_count";
		String CURRENT_PAGE_NO = "current_page_no";
		String PRE_PAGE_NO = "pre_page_no";
		String NEXT_PAGE_NO = "next_page_no";
		String PAGE_SIZE = "page_size";
		/**
		 * Same text as the bottom table's own key column, so a join on bottom_id matches by name.
		 */
		String BOTTOM_ID = "bottom_id";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface PageListBotomsColumns {
		String BOTTOM_ID = "bottom_id";
		String BOTTOM_NAME = "bottom_name";
		String BOTTOM_TAG = "bottom_tag";
		String BOTTOM_VALUE = "bottom_value";
		String BOTTOM_SERVICE = "bottom_service";
		String BOTTOM_DATA = "bottom_data";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface TableDetailsColumns {
		String TABLE_ID = "table_id";
		String TABLE_LABEL = "table_label";
		String TABLE_NAME = "table_name";
		String TABLE_TYPE = "table_type";
		String TABLE_SERVICE = "table_service";
		String TABLE_PARAMS = "article_params";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface ArticleDetailsColumns {
		String ARTICLE_ID = "article_id";
		String ARTICLE_TITLE = "article_name";
		String ARTICLE_TIME = "article_time";
		String ARTICLE_CONTENT = "article_content";
		String ARTICLE_SERVICE = "article_service";
		String ARTICLE_PARAMS = "article_params";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface ListItemsColumns {
		String LISTITEM_ID = "listitem_id";
		String LISTITEM_IMAGE = "listitem_image";
		String LISTITEM_TITLE = "listitem_title";
		String LISTITEM_LABLE = "listitem_lable";
		String LISTITEM_TIME = "listitem_time";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface SearchItemsColumns {
		String SEARCHITEM_ID = "searchitem_id";
		String SEARCHITEM_LABEL = "searchitem_label";
		String SEARCHITEM_NAME = "searchitem_name";
		String SEARCHITEM_TYPE = "searchitem_type";
		String SEARCHITEM_SERVICE = "searchitem_service";
		String SEARCHITEM_PARAMS = "searchitem_params";
		String PAGEBASE_ID = "pagebase_id";
	}

	public interface FormItemsColumns {
		String FORMITEM_ID = "searchitem_id";
		String FORMITEM_LABEL = "searchitem_label";
		String FORMITEM_NAME = "searchitem_name";
		String FORMITEM_TYPE = "searchitem_type";
		String FORMITEM_SPINNER_SERVICE = "searchitem_spinner_service";
		String FORMITEM_SERVICE = "searchitem_service";
		String FORMITEM_PARAMS = "searchitem_params";
		String PAGEBASE_ID = "pagebase_id";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables that reference pagebase go first and pagebase last, so it is never dropped while
        // a referencing table remains. IF EXISTS keeps a table missing from the old file from
        // failing the step. onCreate then rebuilds everything empty.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLEDETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LISTITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGEBEAN);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGELISTBOTTOM);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLEDETAILS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCHITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FORMITEMS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGEBASE);
		onCreate(db);
	}

	/**
	 * Does the same wipe and rebuild as onUpgrade, but on demand with any writable handle. It
	 * leaves the stored version number unchanged, and every row in all eight tables is lost.
	 */
	public void update(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLEDETAILS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.LISTITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGEBEAN);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGELISTBOTTOM);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLEDETAILS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCHITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FORMITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PAGEBASE);
		// Recreation follows onCreate's order, with pagebase first.
		db.execSQL(CreateSqlString.PAGEBASE);
		db.execSQL(CreateSqlString.PAGEBEAN);
		db.execSQL(CreateSqlString.PAGELISTBOTTOM);
		db.execSQL(CreateSqlString.TABLEDETAILS);
		db.execSQL(CreateSqlString.ARTICLEDETAILS);
		db.execSQL(CreateSqlString.LISTITEMS);
		db.execSQL(CreateSqlString.SEARCHITEMS);
		db.execSQL(CreateSqlString.FORMITEMS);
	}
}
