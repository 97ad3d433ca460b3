/*
 * Keeps a local SQLite table mapping display names to two pinyin forms, so that names can later be
 * found by pinyin text. The class is a single shared SQLiteOpenHelper, and a static lock
 * serialises every read and write. Each public method opens the database inside that lock and
 * closes it before leaving. Rows are stamped with a "data version" counter kept in SdkPrefs.
 * getUnknownNames raises the counter and re-stamps names it finds. deleteUnusedData then drops
 * rows whose stamp has fallen more than three versions behind. insertNames is the way to add the
 * names getUnknownNames reports as missing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.util.ChineseToPinYin;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class NameAndPinyinDbHelper extends SQLiteOpenHelper {

    private static NameAndPinyinDbHelper instance = null;
    private Context context;
    /**
     * Static and shared by all four data methods. Each of them closes the database when it
     * finishes, so serialising them keeps one method from closing the connection while another is
     * still using it.
     */
    private static final Object lock = new Object();

    /**
     * Plain holder for one row passed to insertNames. Its fields are written unchanged to the
     * name, pinyinsearch and pinyin columns.
     */
    public static final class NameEntry {
        public String name;
        public String pinyinSearch;
        public String pinyin;
    }

    /**
     * Creates the helper on the first call only. The Context given then is kept for the life of
     * the process, and contexts passed on later calls are ignored.
     */
    public static synchronized NameAndPinyinDbHelper getInstance(Context context) {
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "getInstance Entry!");
        if (instance == null) {
            instance = new NameAndPinyinDbHelper(context, "com.qihoo.gamecenter.sdk.namepinyin");
        }
        return instance;
    }

    private NameAndPinyinDbHelper(Context context, String namepinyin) {
        // Schema version 1. onUpgrade is empty, so a higher version number here would not change
        // any existing table.
        super(context, namepinyin, null, 1);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "onCreate Entry!");
        // Dropping first means onCreate always starts from an empty namepinyin table, even if one
        // is left over under this database name.
        db.execSQL("DROP TABLE IF EXISTS namepinyin");
        // hitonversion holds the data version as text, which deleteUnusedData parses back to a
        // long. The ext columns are always written as empty strings.
        String sql = "CREATE TABLE " + "namepinyin" + "(" + "name" + " TEXT, " + "pinyinsearch" + " TEXT, " + "pinyin" + " TEXT, " + "hitonversion" + " TEXT, " + "ext1" + " TEXT, " + "ext2" + " TEXT, " + "ext3" + " TEXT, " + "ext4" + " TEXT, " + "ext5" + " TEXT );";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the non-empty names matching the query. Any exception is logged and yields the names
     * collected so far, possibly an empty list but never null.
     */
    public final List queryNames(String query) {
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "queryName Entry! query: " + query);
        List names = new ArrayList();
        List query_paras = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase mReadableDatabase = null;
        synchronized (lock) {
            mReadableDatabase = getReadableDatabase();
            try {
                StringBuilder sb_args = new StringBuilder();
                sb_args.append("pinyinsearch like ?");
                // The first bound argument is the query exactly as given, wildcards included,
                // matched against pinyinsearch.
                query_paras.add(query);
                // At most one leading and one trailing % are removed before conversion. For
                // example, "%zh%" becomes "zh", while "%zh%" itself is still the first argument.
                if (query.startsWith("%")) {
                    query = query.substring(1, query.length());
                }
                if (query.endsWith("%")) {
                    query = query.substring(0, query.length() - 1);
                }
                List convertPy = ChineseToPinYin.toPinyinList(context, query);
                if (convertPy != null && convertPy.size() > 0) {
                    Iterator it = convertPy.iterator();
                    while (it.hasNext()) {
                        sb_args.append(" or pinyin like ?");
                        // Each converted entry p becomes "% p%", so it only matches pinyin text
                        // that contains a space directly before p. One "or pinyin like ?" clause
                        // is added per entry.
                        query_paras.add("% " + ((String) it.next()) + "%");
                    }
                }
                // The escape clause is added only when the stripped query still contains "/%". In
                // that case a literal % written as "/%" is not treated as a wildcard.
                if (query.contains("/%")) {
                    sb_args.append(" escape '/'");
                }
                String strargs = sb_args.toString();
                String[] para = (String[]) query_paras.toArray(new String[query_paras.size()]);
                cursor = mReadableDatabase.query("namepinyin", new String[]{"name"}, strargs, para, null, null, null);
                if (cursor != null) {
                    LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "doquery count: " + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            String name = cursor.getString(0);
                            if (!TextUtils.isEmpty(name)) {
                                names.add(name);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                SocialLog.error("Plugin.db.NameAndPinyinDbHelper", "queryName Exception!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (mReadableDatabase != null) {
                    // The database is closed after every query, so the next call to
                    // getReadableDatabase reopens it.
                    mReadableDatabase.close();
                }
            }
        }
        return names;
    }

    /**
     * Inserts every entry in a single transaction, stamping each row with the current data
     * version. A null or empty list does nothing and does not take the lock.
     */
    public final void insertNames(List entries) {
        SQLiteDatabase db = null;
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "addDatas Entry!");
        if (entries != null && entries.size() > 0) {
            synchronized (lock) {
                try {
                    db = getWritableDatabase();
                    db.beginTransaction();
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        NameEntry entry = (NameEntry) it.next();
                        ContentValues cv = new ContentValues();
                        cv.put("name", entry.name);
                        cv.put("pinyinsearch", entry.pinyinSearch);
                        cv.put("pinyin", entry.pinyin);
                        cv.put("hitonversion", Long.toString(getDataVersion()));
                        cv.put("ext1", "");
                        cv.put("ext2", "");
                        cv.put("ext3", "");
                        cv.put("ext4", "");
                        cv.put("ext5", "");
                        // Rows are inserted without checking whether the name already exists, so
                        // the same name can appear more than once.
                        db.insert("namepinyin", null, cv);
                    }
                    // Reached only if the whole loop finishes. If anything in the loop throws, for
                    // example an element that is not a NameEntry, endTransaction rolls back every
                    // row of the batch.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    SocialLog.error("Plugin.db.NameAndPinyinDbHelper", "", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
    }

    // Bumps the data version, stamps known names with it and returns the names not yet in the table.
    public final Set getUnknownNames(List jsonDatas) {
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "getUnknownNames Entry!");
        Set names = null;
        synchronized (lock) {
            if (jsonDatas != null) {
                if (jsonDatas.size() > 0) {
                    Cursor cursor = null;
                    names = new HashSet();
                    SQLiteDatabase db = null;
                    // The counter is raised and saved before any lookup. Each call therefore
                    // starts a new version even if the database work later fails.
                    long ver1 = getDataVersion() + 1;
                    SdkPrefs.putDefaultLong(context, "name_and_pinyin_db_data_ver", ver1);
                    try {
                        db = getWritableDatabase();
                        db.beginTransaction();
                        Iterator it = jsonDatas.iterator();
                        while (it.hasNext()) {
                            JSONObject jsonData = (JSONObject) it.next();
                            try {
                                // If an object has no "nick" key, getString throws. The inner
                                // catch logs this and moves on to the next object, so one bad
                                // entry does not abort the batch.
                                String query_name = jsonData.getString("nick");
                                if (!TextUtils.isEmpty(query_name)) {
                                    cursor = db.query("namepinyin", new String[]{"pinyinsearch", "pinyin"}, "name=?", new String[]{query_name}, null, null, null);
                                    boolean dbHasData = false;
                                    if (cursor != null) {
                                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                            dbHasData = true;
                                            String pinyinSearch = cursor.getString(0);
                                            String pinyin = cursor.getString(1);
                                            ContentValues cv = new ContentValues();
                                            cv.put("name", query_name);
                                            cv.put("pinyinsearch", pinyinSearch);
                                            cv.put("pinyin", pinyin);
                                            // getDataVersion is read again here so that the row is
                                            // stamped with the value just stored, which is the
                                            // same value for every name in this call.
                                            cv.put("hitonversion", Long.toString(getDataVersion()));
                                            cv.put("ext1", "");
                                            cv.put("ext2", "");
                                            cv.put("ext3", "");
                                            cv.put("ext4", "");
                                            cv.put("ext5", "");
                                            // The row's pinyin values are rewritten as they are;
                                            // only hitonversion changes. With duplicate names,
                                            // every row with that name is updated.
                                            db.update("namepinyin", cv, "name=?", new String[]{query_name});
                                        }
                                    }
                                    // A name is reported as unknown when its query finds no row,
                                    // or when the query returns a null cursor.
                                    if (!dbHasData) {
                                        names.add(query_name);
                                    }
                                }
                            } catch (Exception e2) {
                                SocialLog.error("Plugin.db.NameAndPinyinDbHelper", "", e2);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                    // The cursor is cleared after closing, so the outer finally
                                    // does not close the same cursor a second time.
                                    cursor = null;
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e3) {
                        SocialLog.error("Plugin.db.NameAndPinyinDbHelper", "", e3);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (db != null) {
                            db.endTransaction();
                            db.close();
                        }
                    }
                }
            }
        }
        // The result is null, not an empty set, when jsonDatas is null or empty. It may also be
        // incomplete if opening the database or the transaction fails.
        return names;
    }

    // Removes names that were not hit during the last three data versions.
    public final void deleteUnusedData() {
        LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "delUnusedData Entry!");
        synchronized (lock) {
        // Nothing is deleted while the stored version is not positive.
        long ver1 = getDataVersion();
        if (ver1 > 0) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();
                long ver2 = getDataVersion();
                Set<String> willdeletedName = new HashSet<String>();
                cursor = db.query("namepinyin", new String[]{"name", "hitonversion"}, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String hitVersion = cursor.getString(1);
                        long dver = 0;
                        try {
                            dver = Long.parseLong(hitVersion);
                        } catch (Exception e) {
                            // an unparsable version counts as 0
                        }
                        // For example, with the current version 10, a row stamped "6" gives 4 and
                        // is deleted, and a row stamped "7" gives 3 and is kept. An unparsable
                        // stamp compares against 0.
                        if (ver2 - dver > 3) {
                            willdeletedName.add(cursor.getString(0));
                        }
                    }
                }
                LogUtil2.debug("SocialModule.", "Plugin.db.NameAndPinyinDbHelper", "detect " + willdeletedName.size() + " unused data! delete them!");
                if (willdeletedName.size() > 0) {
                    for (String name : willdeletedName) {
                        // Deleting by name removes every row with that name, including duplicates
                        // left by insertNames.
                        db.delete("namepinyin", "name=?", new String[]{name});
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e2) {
                SocialLog.error("Plugin.db.NameAndPinyinDbHelper", "", e2);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        }
    }

    /**
     * The single source of the data version. Every stamp and comparison in this class goes through
     * it.
     */
    private long getDataVersion() {
        return SdkPrefs.getDefaultLong(context, "name_and_pinyin_db_data_ver");
    }
}
