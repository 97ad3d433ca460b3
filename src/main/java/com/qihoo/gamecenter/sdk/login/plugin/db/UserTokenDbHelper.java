/*
 * Keeps account credentials in one SQLite table, users, where rows are matched by the plain
 * account column. Token, qt and info are DES/Base64-encrypted through LoginUtils before they are
 * written, and getToken, getUserInfo and getQtByAccount decrypt them on read. Each public accessor
 * holds the static LOCK around its queryField, updateRaw and insertRaw calls, so the table
 * operations inside one call do not interleave with another call's. getInstance returns one shared
 * helper for the process. The ext1 to ext5 columns are always written as empty strings.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

public final class UserTokenDbHelper extends SQLiteOpenHelper {
	private static UserTokenDbHelper instance;
	/**
	 * Static lock that every public data method takes around its table access. It is separate from
	 * the monitor used by the synchronized getInstance.
	 */
	private static final Object LOCK = new Object();
	private Context context;

	private UserTokenDbHelper(Context context, String dbName) {
		super(context, dbName, null, 1);
		this.context = context;
	}

	/**
	 * Creates the helper lazily on first use. The first caller's context is kept, and later
	 * contexts are ignored.
	 */
	public synchronized static UserTokenDbHelper getInstance(Context context) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "getInstance Entry!");
		if (instance == null) {
			instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user");
		}
		return instance;
	}

	/**
	 * Looks up by ciphertext, so it relies on encryptValue giving the same output for the same qt
	 * as when the row was written. The account comes back as stored, since account is never
	 * encrypted.
	 */
	public String getAccountByQt(String qt) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper",
				"getAccountByQt Entry!");
		String result = null;
		synchronized (LOCK) {
			String qtT = UserTokenDbHelper.encryptValue(qt);
			result = queryField("qt", qtT, "account");
		}
		return result;
	}

	/**
	 * Only rows that already have both qt and info are touched. qt and info are read back in
	 * stored, encrypted form and written unchanged, only the token is replaced, and the ext
	 * columns are reset to empty.
	 */
	public void updateTokenByAccount(String account, final String token) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper",
				"updateTokenByAccount Entry! account: ", account);
		synchronized (LOCK) {
			String qt = queryField("account", account, "qt");
			String info = queryField("account", account, "info");
			if (!TextUtils.isEmpty(qt) && !TextUtils.isEmpty(info)) {
				updateRaw(account, UserTokenDbHelper.encryptValue(token), qt,
						info, "", "", "", "", "");
			}
		}
	}

	/**
	 * Upsert. Values are encrypted outside the lock, then a non-empty stored token decides between
	 * update and insert. A row with an empty token counts as absent.
	 */
	public void addUserInfo(final String account, final String token,
			final String qt, final String info) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "addUserInfo Entry!",
				" account = ", account);
		final String encryptedToken = UserTokenDbHelper.encryptValue(token);
		final String encryptedQt = UserTokenDbHelper.encryptValue(qt);
		final String encryptedInfo = UserTokenDbHelper.encryptValue(info);
		synchronized (LOCK) {
			String oldToken = queryField("account", account, "token");
			if (!TextUtils.isEmpty(oldToken)) {
				updateRaw(account, encryptedToken, encryptedQt, encryptedInfo, "", "", "", "", "");
			} else {
				insertRaw(account, encryptedToken, encryptedQt, encryptedInfo, "", "", "", "", "");
			}
		}
	}

	/**
	 * Returns null when there is no matching row or the stored value is null, because decryptValue
	 * passes null through.
	 */
	public String getUserInfo(final String acc) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper",
				"getUserInfo Entry! acc: " + acc);
		String info = null;
		synchronized (LOCK) {
			info = queryField("account", acc, "info");
			info = UserTokenDbHelper.decryptValue(info);
		}
		return info;
	}

	public String getToken(final String acc) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper",
				"getToken Entry! acc: " + acc);
		String token = null;
		synchronized (LOCK) {
			token = queryField("account", acc, "token");
			token = UserTokenDbHelper.decryptValue(token);
		}
		return token;
	}

	/**
	 * Accounts that the logic package's isQihooAccount check accepts skip the lookup and always
	 * get null.
	 */
	public String getQtByAccount(final String acc) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper",
				"getQtByAccount Entry! acc: " + acc);
		String qt = null;
		if (!com.qihoo.gamecenter.sdk.login.plugin.logic.LoginUtils.isQihooAccount(acc)) {
			synchronized (LOCK) {
				qt = queryField("account", acc, "qt");
				qt = UserTokenDbHelper.decryptValue(qt);
			}
		}
		return qt;
	}

	/**
	 * Runs when the database is first created at version 1. It drops any existing users table,
	 * then creates the nine-column schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "onCreate Entry!");
		String drop_table_sql = "DROP TABLE IF EXISTS users";
		db.execSQL(drop_table_sql);
		String create_table_sql_user = "CREATE TABLE users(account TEXT, token TEXT, qt TEXT, info TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT);";
		db.execSQL(create_table_sql_user);
	}

	/**
	 * The version is fixed at 1 in the constructor, so there is no migration to perform.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the first matching row's value of column query where column key equals keyV. It
	 * returns null when nothing matches or the query throws. key and query go into the SQL text,
	 * while keyV is bound as a parameter. The database is closed after every lookup.
	 */
	private String queryField(String key, String keyV, String query) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "doQueryNoLock Entry!");
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "key = " + key);
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "keyV = " + keyV);
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "query = " + query);
		String token = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("users", new String[] { query }, key + "=?",
					new String[] { keyV }, null, null, null);
			if (cursor != null) {
				LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "doquery count: "
						+ cursor.getCount());
				if (cursor.moveToFirst()) {
					token = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			ErrorReporter.errorWithThrowable("Plugin.db.UserTokenQTDBHelper",
					"getUserInfo Exception!", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return token;
	}

	/**
	 * Overwrites every column of the rows whose account matches. It returns true unless an
	 * exception is thrown, and zero matched rows still gives true.
	 */
	private boolean updateRaw(final String account, final String token,
			final String qt, final String info, final String ext1,
			final String ext2, final String ext3, final String ext4,
			final String ext5) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "updateRaw Entry!");
		SQLiteDatabase db = this.getWritableDatabase();
		boolean rv = false;
		try {
			ContentValues updateValues = new ContentValues();
			updateValues.put("account", account);
			updateValues.put("token", token);
			updateValues.put("qt", qt);
			updateValues.put("info", info);
			updateValues.put("ext1", ext1);
			updateValues.put("ext2", ext2);
			updateValues.put("ext3", ext3);
			updateValues.put("ext4", ext4);
			updateValues.put("ext5", ext5);
			db.update("users", updateValues, "account=?",
					new String[] { account });
			rv = true;
		} catch (Exception e) {
			ErrorReporter.errorWithThrowable("Plugin.db.UserTokenQTDBHelper",
					"updateRaw Exception!", e);
		}
		return rv;
	}

	/**
	 * rv becomes false only when an exception is thrown. The row id returned by db.insert is not
	 * examined.
	 */
	private boolean insertRaw(final String account, final String token,
			final String qt, final String info, final String ext1,
			final String ext2, final String ext3, final String ext4,
			final String ext5) {
		LogUtil2.debug("LoginModule.", "Plugin.db.UserTokenQTDBHelper", "addNewRaw Entry!");
		boolean rv = true;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues addValues = new ContentValues();
			addValues.put("account", account);
			addValues.put("token", token);
			addValues.put("qt", qt);
			addValues.put("info", info);
			addValues.put("ext1", ext1);
			addValues.put("ext2", ext2);
			addValues.put("ext3", ext3);
			addValues.put("ext4", ext4);
			addValues.put("ext5", ext5);
			db.insert("users", "", addValues);
		} catch (Exception e) {
			ErrorReporter.errorWithThrowable("Plugin.db.UserTokenQTDBHelper",
					"updateRaw Exception!", e);
			rv = false;
		}
		return rv;
	}

	/**
	 * Null stays null. Any other value is encrypted with the same fixed key that decryptValue
	 * uses, so values written here can be read back there.
	 */
	private static String encryptValue(final String str) {
		return str == null ? null : LoginUtils.encryptDesBase64(str,
				"CHANGEME");
	}

	private static String decryptValue(final String str) {
		return str == null ? null : LoginUtils.decryptDesBase64(str,
				"CHANGEME");
	}
}
