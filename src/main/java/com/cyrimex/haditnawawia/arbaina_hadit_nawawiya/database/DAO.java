package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the entries and stores their favourite flag. The database is created on first open from
 * assets/database.sql, whose statements end with ";" at the end of a line.
 */
public class DAO {

    private static final String TABLE = "posts";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public DAO(final Context context) {
        // onCreate runs only when posts.db does not exist yet. onUpgrade does nothing, so a
        // changed database.sql reaches only a new file.
        helper = new SQLiteOpenHelper(context, "posts.db", null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                try (InputStream in = context.getAssets().open("database.sql")) {
                    // Splits only on a ";" that ends a line, so a ";" in the middle of a line
                    // stays inside its statement.
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*\\n");
                    while (scanner.hasNext()) {
                        db.execSQL(scanner.next());
                    }
                } catch (IOException e) {
                    // Failing here fails the open, and SQLiteOpenHelper then runs onCreate again
                    // on the next open.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // Must run before any read or update, since database is null until then.
        database = helper.getWritableDatabase();
    }

    /** Closing again after the first close does nothing. */
    public void closeDatabase() {
        helper.close();
    }

    /** Stores the flag ("1" or "0") of the entry and returns the number of rows changed. */
    public int addOrRemoveFavorites(String id, String favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        // Returns 0 when no row has that id.
        return database.update(TABLE, values, "id = ?", new String[]{id});
    }

    /** Every entry, each as its column names and values. */
    public List<Map<String, String>> getPosts() {
        return read(null, null);
    }

    /** The entries whose favourite flag is set. */
    public List<Map<String, String>> getFavorites() {
        return read("favorite = ?", new String[]{"1"});
    }

    private List<Map<String, String>> read(String selection, String[] selectionArgs) {
        List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
        // All columns, ordered by id. Each value is read as a string, so a null column (an entry
        // with no image) stays null in the map.
        Cursor cursor = database.query(TABLE, null, selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            Map<String, String> post = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                post.put(cursor.getColumnName(i), cursor.getString(i));
            }
            posts.add(post);
        }
        cursor.close();
        return posts;
    }
}
