/*
 * Stores browsing history and bookmarks in one SQLite table, telling them apart by a bookmark
 * column that holds 1 or 0. A single shared helper instance serves all reads and writes.
 * getBookmarks and getHistory each load one kind into URLItem lists. insert adds an entry unless
 * the same URL is already stored as that kind, and delete and deleteAllHistory remove rows.
 */
package lorberel.hdvideodownloader.appcontroller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorberel.hdvideodownloader.model.URLItem;

import java.util.ArrayList;

public class HisBookHelper extends SQLiteOpenHelper {
    private static HisBookHelper instance;
    private static final String DATABASE_NAME = "HisBook.db";
    private static final int SCHEMA_VERSION = 1;
    private static final String TABLE_NAME = "tbl_hisbook";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String BOOKMARK = "bookmark";

    private HisBookHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; the Context given on the
     * first call is the one that is kept.
     */
    public static synchronized HisBookHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HisBookHelper(context);
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        // The composite key (url, bookmark) lets one URL be stored once as history and once as a
        // bookmark, but not twice as the same kind.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_hisbook (title TEXT, url TEXT NOT NULL, bookmark INTEGER NOT NULL, PRIMARY KEY (url, bookmark));");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops every stored entry and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS tbl_hisbook");
        onCreate(db);
    }

    public ArrayList<URLItem> getBookmarks() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=1", null);
        ArrayList<URLItem> listBookmarks = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column indexes follow the CREATE TABLE order, so 0 is title and 1 is url; the third
            // argument repeats the query's bookmark filter value.
            listBookmarks.add(new URLItem(cursor.getString(0), cursor.getString(1), 1));
            cursor.moveToNext();
        }
        cursor.close();
        return listBookmarks;
    }

    public ArrayList<URLItem> getHistory() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=0", null);
        ArrayList<URLItem> listHistory = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            listHistory.add(new URLItem(cursor.getString(0), cursor.getString(1), 0));
            cursor.moveToNext();
        }
        cursor.close();
        return listHistory;
    }

    public long insert(URLItem item) {
        String sql;
        if (item.isBookmark()) {
            sql = "SELECT *  FROM tbl_hisbook WHERE url=? and bookmark='1'";
        } else {
            sql = "SELECT *  FROM tbl_hisbook WHERE url=? and bookmark='0'";
        }
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(item.getUrl())});
        // Returns -1 without writing when the URL is already stored as that kind, which is the
        // same value db.insert returns on error.
        if (cursor.getCount() > 0) {
            cursor.close();
            return -1;
        }
        cursor.close();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TITLE, item.getTitle());
        values.put(URL, item.getUrl());
        if (item.isBookmark()) {
            values.put(BOOKMARK, 1);
        } else {
            values.put(BOOKMARK, 0);
        }
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Returns true only when a matching row was removed; the adapter uses this result to decide
     * whether to drop the item from its list.
     */
    public boolean delete(URLItem item) {
        // Matches url and list, so a URL stored as both history and bookmark keeps its other row.
        return getWritableDatabase().delete(TABLE_NAME, "url=? and bookmark=?", new String[]{item.getUrl(), item.isBookmark() ? "1" : "0"}) > 0;
    }

    public int deleteAllHistory() {
        // Returns the number of history rows removed, and bookmark rows are untouched.
        return getWritableDatabase().delete(TABLE_NAME, "bookmark=?", new String[]{"0"});
    }
}
