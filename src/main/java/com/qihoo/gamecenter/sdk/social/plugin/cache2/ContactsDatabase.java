/*
 * Keeps a local SQLite cache of social contacts with two tables. The contacts table holds each
 * friend's JSON in data, filed under sort1 (an app or class key) and sort2 (the nick), with qid,
 * phone and weiboid as lookup columns. The contactsmap table ties a phone md5 hash to a phone
 * number and a nick. Callers share one instance from getInstance, and each data method holds the
 * static dbLock while it opens a database from the helper, then closes it in finally;
 * getPhoneByMd5 can instead reuse a handle kept open by openCachedDatabase. Most failures inside
 * the methods are caught and logged or dropped, so callers get empty or null results instead of
 * exceptions.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLog;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactsDatabase extends SQLiteOpenHelper {

    // ------------------------------------------------------------------------
    //	公用变量
    // ========================================================================
	private static final int appID = 5;         // 数据库版本
	/**
	 * Serializes all database work in this class across threads. SQLiteOpenHelper hands back its
	 * one shared database object, and every method closes what it opened, so without this lock one
	 * thread could close the handle while another is still reading from it.
	 */
	private static final Object dbLock = new Object();
	/**
	 * Readable handle held open between openCachedDatabase and closeCachedDatabase, so that
	 * repeated getPhoneByMd5 calls skip the open and close step each time.
	 */
	SQLiteDatabase cachedDatabase = null;
	private Context context;

    // ------------------------------------------------------------------------
    //	私有变量
    // ========================================================================
    private static ContactsDatabase instance = null;

	// ------------------------------------------------------------------------
	//	构造、初始化方法
	// ========================================================================
	private ContactsDatabase(Context context) {
		// The database version is appID (5); raising it makes onUpgrade run on the next open,
		// which wipes both tables.
		super(context, "com.qihoo.gamecenter.sdk", null, appID);
		this.context = context;
	}

	/**
	 * Synchronized on the class so that concurrent first callers share one instance; only the
	 * context passed in the first call is kept, and later contexts are ignored.
	 */
	public synchronized static ContactsDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsDatabase(context);
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	//	公用接口方法
	// ========================================================================
	// 查询通讯录, return json array;
	public JSONArray queryContacts(String nPos, String length, String strClassName, String strKey) {
		// Returns the parsed data JSON of rows whose sort1 equals strClassName, optionally paged
		// by nPos and length and filtered by strKey, and logs how long the query took.
		long startQuery = System.currentTimeMillis();
		
		JSONArray jArray = new JSONArray();
		
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			// SQLite limit in "offset,count" form: nPos "20" and length "10" give "20,10", which
			// skips 20 rows and returns up to 10. A non-numeric nPos throws in parseInt, and the
			// catch below then returns an empty array. If either value is empty, no limit is
			// applied.
			String limit = null;
			try {
				if (!TextUtils.isEmpty(nPos) && !TextUtils.isEmpty(length)) {
					limit = Integer.parseInt(nPos) + "," + length;
				}
				
				db = this.getReadableDatabase();

				
				// An empty key, or "%%" (a LIKE pattern that matches anything), takes the
				// class-only query with no name filter.
				if(TextUtils.isEmpty(strKey) || strKey.equals("%%")) {
					cursor = db.query("contacts",
							new String[] { "data" },
							"sort1=?",
							new String[] { strClassName }
							, null, null, null, limit);
				} else {
					// Exact names from NameAndPinyinDbHelper are tried first; only when it returns
					// none does the code fall back to matching sort2 with the raw LIKE pattern.
					List<String> names = NameAndPinyinDbHelper.getInstance(context).queryNames(strKey);
					
					if(names == null || names.size() == 0) {
						// A "/%" in the key marks a literal percent sign escaped with a slash, so
						// the ESCAPE '/' clause is added. For example, "%50/%%" matches nicks that
						// contain "50%".
						if(strKey.contains("/%")) {
							cursor = db.query("contacts",
									new String[] { "data" },
									"sort1=? and sort2 like ? escape '/'",
									new String[] { strClassName, strKey }
									, null, null, null, limit);
						} else {
							cursor = db.query("contacts",
									new String[] { "data" },
									"sort1=? and sort2 like ?",
									new String[] { strClassName, strKey }
									, null, null, null, limit);
						}
					} else {
						// Builds one placeholder per name: three names give "(sort2=? or sort2=?
						// or sort2=?) and sort1=?".
						StringBuilder sb = new StringBuilder();
						sb.append("(sort2=?");
						for(int i = 0; i < names.size() - 1; i ++) {
							sb.append(" or ");
							sb.append("sort2=?");
						}
						sb.append(") and sort1=?");
						
						// strClassName is appended last so that the argument array lines up with
						// the final sort1 placeholder; this changes the list that queryNames
						// returned.
						names.add(strClassName);
						
						String[] selectArgs = new String[names.size()];
						names.toArray(selectArgs);
						
						String selection = sb.toString();
						
						LogUtil2.debug("SocialModule.", "DatabaseHelper", "sort2: " + names.toString());
						LogUtil2.debug("SocialModule.", "DatabaseHelper", "selection: " + selection);
						cursor = db.query("contacts",
								new String[] { "data" }
								, selection
								, selectArgs
								, null, null, null, limit);
					}
					
				}
				
				if(null != cursor) {
					LogUtil2.debug("SocialModule.", "DatabaseHelper",
							"getContactsDataFromDB  getCount = " + cursor.getCount());
					// A row whose data is not valid JSON throws here, and the catch below keeps
					// only the rows parsed before it.
					while(cursor.moveToNext()) {
						String columnData = cursor.getString(cursor.getColumnIndex("data"));
						LogUtil2.debug("SocialModule.", "DatabaseHelper",
								"getContactsDataFromDB  columnData = " + columnData);
						JSONObject item = new JSONObject(columnData);
						jArray.put(item);
					}
				}
				
			} catch (Exception e) {
				SocialLog.error("DatabaseHelper", "getContactsDataFromDB  error", e);
			}finally{
				if (null != cursor) {
					cursor.close();
				}
				if (null != db) {
					db.close();
				}
			}
			
		}
		
		long endQuery = System.currentTimeMillis();
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "query cost = " + (endQuery - startQuery));
		
		return jArray;
	}

	// clear contacts
	public void clearContacts() {
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				
				// Deletes every contacts row for all sort1 values; any error is silently ignored.
				db.execSQL("delete from contacts");
				
			} catch (Exception e) {
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
	}

	// update info (by qid, phone md5 or weiboid);
	public void updateContact(String qid, String phone, String weiboid, String isInvited, String lastInviteTime, String sort1) {
		// Finds a contact by the first non-empty key, in the order qid, md5 of phone, weiboid, and
		// rewrites is_invited and last_invited_time inside its data JSON. sort1 is only logged; it
		// is not part of the filter, so the match runs across all sort1 values.
		LogUtil2.debug("SocialModule.", "DatabaseHelper","updateContactData Entry" );
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "qid=" + qid);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "phone=" + phone);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "weiboid=" + weiboid);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "isInvited=" + isInvited);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "lastInviteTime=" + lastInviteTime);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "appkey=" + sort1);
		
		// The phone column is compared against this md5, not against the raw phone value.
		String md5 = Md5Util.md5(phone);
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "phone md5=" + md5);
		
		String field = null;
		String value = null;
		if (!TextUtils.isEmpty(qid)) {
			field = "qid=?";
			value = qid;
		} else if (!TextUtils.isEmpty(md5)) {
			field = "phone=?";
			value = md5;
		} else if (!TextUtils.isEmpty(weiboid)) {
			field = "weiboid=?";
			value = weiboid;
		}
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "query: " + field + " value: " + value);
		
		// When none of the three keys is set, the method does nothing.
		if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value)) {
			synchronized (dbLock) {
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					db = this.getWritableDatabase();
					
					String[] selectionArgs = { value };
					cursor = db.query("contacts",
							new String[] { "data" },
							field, selectionArgs, null, null, null, null);
					
					if (null != cursor) {
						// Only the first matching row is read, but the update below writes the
						// rewritten JSON to every row matching the same key, so duplicate rows
						// (for example, the same qid under two sort1 values) all end up with that
						// first row's data.
						if (cursor.moveToFirst()) {
							
							String columnData = cursor.getString(cursor
									.getColumnIndex("data"));
							LogUtil2.debug("SocialModule.", "DatabaseHelper",
									"updateContactData  columnData = "
											+ columnData);
							
							// If isInvited or lastInviteTime is not numeric, parsing throws before
							// columnData is reassigned, and the original data is written back
							// unchanged.
							try {
								JSONObject json = new JSONObject(columnData);
								json.put("is_invited", Integer.parseInt(isInvited));
								json.put("last_invited_time", Long.parseLong(lastInviteTime));
								columnData = json.toString();
							} catch (Exception e) {
								SocialLog.error("DatabaseHelper", "updateContactData Exception!", e);
							}
							
							ContentValues v = new ContentValues();
							v.put("data", columnData);
							LogUtil2.debug("SocialModule.", "DatabaseHelper", "update data: " + columnData);
							db.update("contacts", v, field,
									selectionArgs);
						}
					}
					
				} catch (Exception e) {
					SocialLog.error("DatabaseHelper", "updateContactData Exception2!", e);
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					if (null != db) {
						db.close();
					}
				}
			}
		}
		
	}

	// 保存通讯录手机号码(md5 hash)
    public void addMd5ContactsFromList(List<JSONObject> contacts) {
        // Inserts nick, md5 and phone into contactsmap, turning missing keys into empty strings.
        // Nothing removes duplicates, so adding the same md5 twice leaves two rows. An exception
        // skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
        LogUtil2.debug("SocialModule.", "DatabaseHelper", "begin addContactWithMD5  size : " + contacts.size());
        synchronized (dbLock) {
            // The database is opened outside the try, so a failure to open reaches the caller.
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.beginTransaction();
                for(int i = 0; i < contacts.size(); i ++) {
                	JSONObject data = contacts.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("nick", data.optString("nick", ""));
                    contentValues.put("md5", data.optString("md5", ""));
                    contentValues.put("phone", data.optString("phone", ""));
                    db.insert("contactsmap", null, contentValues);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        LogUtil2.debug("SocialModule.", "DatabaseHelper", "end addContactWithMD5  size : " + contacts.size());
    }
	
	// 保存通讯录朋友
    public void addContacts(List<JSONObject> contacts, String sort1) {
    	LogUtil2.debug("SocialModule.", "DatabaseHelper", "addContacts size : " + contacts.size());
    	synchronized(dbLock) {
    		SQLiteDatabase db = this.getWritableDatabase();
    		
    		try {
    			db.beginTransaction();
    			for(int index = 0; index < contacts.size(); index ++) {
    				JSONObject data = contacts.get(index);
    				ContentValues contentValues = new ContentValues();

    				// obj is the same object as data, so the caller's JSONObject loses otherfriend
    				// and gains sortkey with the same value.
    				String strPlantformName = data.optString("otherfriend", "");
    				String showname = data.optString("nick", "");
    				String qid = data.optString("qid", "");
    				String phone = data.optString("phone", "");
    				// The JSON field uid is stored in the weiboid column.
    				String weiboId = data.optString("uid", "");

    				JSONObject obj = data;
    				obj.remove("otherfriend");
    				obj.put("sortkey", strPlantformName);

    				String strData = obj.toString();

    				contentValues.put("sort1", sort1);
    				contentValues.put("sort2", showname);     // sort2 = nick
    				contentValues.put("qid", qid);
    				contentValues.put("phone", phone);
    				contentValues.put("data", strData);
    				contentValues.put("weiboid", weiboId);
    				LogUtil2.debug("SocialModule.", "DatabaseHelper",
    						"addContacts  qid = " + qid + ", weiboid = "
    								+ weiboId + ", phone = " + phone + ", data = "
    								+ strData + ", appKey = " + sort1);
    				// No uniqueness is enforced, so adding the same contact again creates another
    				// row. db.insert returns -1 on a failed row instead of throwing, so such rows
    				// are skipped without rolling back the batch.
    				db.insert("contacts", null, contentValues);
    			}
    			// Reached only when every step succeeded; otherwise endTransaction discards all
    			// inserts from this call.
    			db.setTransactionSuccessful();
    		} catch (Exception e) {
    			SocialLog.error("DatabaseHelper", "addContacts  error : ", e);
    		} finally {
    			if (null != db) {
    				db.endTransaction();
    				db.close();
    			}
    		}
    	}
    }

	// 通过id删除本地通讯录
	public void removeContactsByIds(List<String> qids, List<String> phones, List<String> weiboIds,  String sort1) {
        // Within sort1, deletes rows matching any given qid, then any phone, then any weiboid, all
        // in one transaction. A null qids list throws here, before the lock is taken; a null
        // phones or weiboIds list throws inside the try and rolls back the deletes.
        LogUtil2.debug("SocialModule.", "DatabaseHelper", "clearFriendsByQids size : " + qids.size());
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {

                db.beginTransaction();
                for(int i = 0; i < qids.size(); i ++) {
                	String qid = qids.get(i);
                    LogUtil2.debug("SocialModule.", "DatabaseHelper", "clearFriendsByQids qid : " + qid);
                    db.delete("contacts", "qid=? and sort1=?", new String[]{qid, sort1});
                }

                for(int i = 0; i < phones.size(); i ++) {
                    String phone = phones.get(i);
                    LogUtil2.debug("SocialModule.", "DatabaseHelper", "clearFriendsByQids phone : " + phone);
                    db.delete("contacts", "phone=? and sort1=?", new String[]{phone, sort1});
                }

                for(String weiboid : weiboIds) {
                	LogUtil2.debug("SocialModule.", "DatabaseHelper", "cleartFriendsbyQids weiboid: " + weiboid);
                    db.delete("contacts", "weiboid=? and sort1=?", new String[]{weiboid, sort1});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                SocialLog.error("DatabaseHelper", "clearFriendsByQids qid error : ", e);
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

	}

	// 保存通讯录手机号码(md5 hash)
	public void addMd5ContactsFromMap(Map<String, JSONObject> contacts) {
		// Does the same as addMd5ContactsFromList but iterates over the map's values; the map keys
		// are not used.
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "begin addContactWithMD5  size : " + contacts.size());
		synchronized(dbLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.beginTransaction();
				Collection<JSONObject> objs = contacts.values();
				for(JSONObject obj : objs) {
					ContentValues contentValues = new ContentValues();
					String nick = obj.optString("nick", "");
					String md5 = obj.optString("md5", "");
					String phone = obj.optString("phone", "");

					contentValues.put("nick", nick);
					contentValues.put("md5", md5);
					contentValues.put("phone", phone);

					db.insert("contactsmap", null, contentValues);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				if (null != db) {
					db.endTransaction();
					db.close();
				}
			}
		}
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "end addContactWithMD5  size : " + contacts.size());
	}

	// check contact data;
	public boolean hasContacts(String strClassName) {
		boolean flag = false;
		
		LogUtil2.debug("SocialModule.", "DatabaseHelper","checkContactsInDB begin");
		
		synchronized (dbLock) {
			
			SQLiteDatabase db = this.getReadableDatabase();
			// Runs before the try, so a query failure reaches the caller, while the finally below
			// does not apply to it.
			Cursor cursor = db.rawQuery("select * from contacts where sort1=?", new String[] { strClassName});
			try {
				// True only when at least one row has sort1 equal to strClassName.
				if (null != cursor && cursor.moveToFirst() && cursor.getCount() != 0) {
					flag = true;
				}
			} catch (Exception e) {
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				if (null != db) {
					db.close();
				}
			}
		}
		
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "checkContactsInDB " + flag);
		
		return flag;
	}

	// 通过md5来得到手机号码
	public String getPhoneByMd5(String md5) {
		// Returns the phone of the first contactsmap row with this md5, "" when there is none, and
		// null if an exception occurs.
		String result = null;
		
		synchronized(dbLock) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				if(null != cachedDatabase && cachedDatabase.isOpen()) {
					db = cachedDatabase;
				} else {
					db = this.getReadableDatabase();
				}
				
				String selection = "md5=?";
				String selectionArgs[] = {md5};
				cursor = db.rawQuery("select * from contactsmap where " + selection, selectionArgs);
				if (null != cursor && cursor.getCount() != 0 && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex("phone"));
				} else {
					result = "";
				}
			} catch (Exception e) {
				
			} finally {
				if(null != cursor) {
					cursor.close();
				}
				// The cached handle is left open for the next lookup; only a handle opened within
				// this call is closed.
				if(null != db && db != cachedDatabase) {
					db.close();
				}
			}
		}
		
		return result;
	}

	public void clearContactMap() {
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				
				// Empties contactsmap entirely; errors are ignored.
				db.execSQL("delete from contactsmap");
				
			} catch (Exception e) {
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
	}

	// 通过手机号码得到昵称(name)
	public String getNickByPhone(String phone) {
		// Returns the nick of the first contactsmap row with this phone, "" when there is none,
		// and null if an exception occurs; of the three columns fetched, only nick is read.
		String result = null;
		synchronized(dbLock) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = this.getReadableDatabase();
				String selection = "phone=?";
				String selectionArgs[] = {phone};
				String[] projection = new String[] { "nick"  , "md5" , "phone"};
				cursor = db.query("contactsmap", projection, selection, selectionArgs, null, null, null, null);

				if(null != cursor && cursor.getCount() != 0 && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex("nick"));
				} else {
					result = "";
				}
			} catch (Exception e) {
			} finally {
				if(null != cursor) {
					cursor.close();
				}
				if(null != db) {
					db.close();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Call before a batch of getPhoneByMd5 lookups and pair it with closeCachedDatabase
	 * afterwards. The handle is reopened only when it is null or closed, so repeated calls do no
	 * harm.
	 */
	public void openCachedDatabase() {
		synchronized(dbLock) {
			try {
				if(null == cachedDatabase || !cachedDatabase.isOpen()) {
					cachedDatabase = this.getReadableDatabase();
				}
			} catch (Exception e) {
				SocialLog.error("DatabaseHelper", "", e);
			}
		}
	}
	
	/**
	 * The field keeps the closed handle; the isOpen checks treat it as absent, so a later
	 * openCachedDatabase opens a new one.
	 */
	public void closeCachedDatabase() {
		synchronized(dbLock) {
			try {
				if(null != cachedDatabase && cachedDatabase.isOpen()) {
					cachedDatabase.close();
				}
			} catch(Exception e) {
				SocialLog.error("DatabaseHelper", "", e);
			}
		}
	}
	

	// ------------------------------------------------------------------------
	//	extends 重写父类方法
	// ========================================================================
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil2.debug("SocialModule.", "DatabaseHelper","onCreate Entry!");

		// Dropping first means the tables are recreated from scratch even if they already exist.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS contactsmap");
	
		db.execSQL("CREATE TABLE contacts("
                + "sort1 TEXT ,"
                + "sort2 TEXT,"
                + "data TEXT,"
                + "qid TEXT,"
				+ "phone TEXT, "
				+ "weiboid TEXT" + ");");

		db.execSQL("CREATE TABLE contactsmap("
                + "nick TEXT,"
                + "md5 TEXT,"
                + "phone TEXT" + ");");

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil2.debug("SocialModule.", "DatabaseHelper","onUpgrade Entry!");

		// A version change discards all cached contacts instead of migrating them, then rebuilds
		// the same schema as onCreate.
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS contactsmap");
	
		db.execSQL("CREATE TABLE contacts("
                + "sort1 TEXT ,"
                + "sort2 TEXT,"
                + "data TEXT,"
                + "qid TEXT,"
				+ "phone TEXT, "
				+ "weiboid TEXT" + ");");

		db.execSQL("CREATE TABLE contactsmap("
                + "nick TEXT,"
                + "md5 TEXT,"
                + "phone TEXT" + ");");
		LogUtil2.debug("SocialModule.", "DatabaseHelper", "context = " + context);
		// The saved query position preference is reset to 0 together with the wiped tables.
		SdkPrefs.putDefaultInt(context, "plugin_contact_quert_position", 0);
		
	}
	
}
