/*
 * Reads and writes the app's messaging data in an SQLCipher database. The data covers received
 * messages (INMSG), per-subscription and per-category counters with ring and block settings
 * (SUBMSGCAT), subscription records and their certificates (SUBONLY, SUBCERT), and name/value
 * settings (ARSETTINGS). Most writes to INMSG are paired with updates to the SUBMSGCAT row for the
 * same sender and category, so totals, unread counts and the last-message pointer follow the
 * messages table. ensureSubMsgCat or loadSubMsgCat create that row first when it is missing.
 * Methods returning a QueryResult pass their cursor and handle on to it instead of closing them.
 */
package unnamed;

import android.content.ContentValues;

import cloud.dorralio.app.AppMain;

import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * All members are static. Methods that take a SQLiteDatabase run on the caller's handle and leave
 * opening and closing to it; the others obtain a handle from AppMain or go through QueryResult.
 */
public class MessageStore {

	/**
	 * Counts rows of table matching selection, whose ? placeholders are filled in order from
	 * selectionArgs; each argument is logged before the query runs. subMsgCatExists and
	 * loadSubMsgCat use it to choose between inserting and reading.
	 */
	public static int countRows(SQLiteDatabase db, String table, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;

		// COUNT(*) yields exactly one row even when nothing matches, holding 0, so the value is
		// read from column 0 of that row.
		String[] projection = { "COUNT(*) as cnt" };
		AppLog.debug("DEBUG", "getCount table="+table);
		AppLog.debug("DEBUG", "getCount selection="+selection);
		int i =0;
		for (String s : selectionArgs) {
			AppLog.debug("DEBUG", "getCount selectionArgs["+ i +  "]=" + selectionArgs[i]);
			i++;
		}
		try {

			cursor = db.query(table, projection,
					selection, selectionArgs, null, null, null);
			AppLog.debug("DEBUG", "getCount cursor.getCount() = " + cursor.getCount());
			// A count query returns one row, so a missing row is reported as SQLException rather
			// than as zero.
			if (!cursor.moveToNext())
				throw new SQLException("Error getting count");
			AppLog.debug("DEBUG", "getCount cursor.getInt(0) = " + cursor.getInt(0));
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * True when a SUBMSGCAT row exists for the subscription and category pair; both ids are bound
	 * as strings from toIdString and getCodeString.
	 */
	public static boolean subMsgCatExists(SQLiteDatabase db, AuthKeyId subonlyid, MsgCategory category) {
		int count = countRows(db, "SUBMSGCAT", "SUBONLYID = ? AND MSGCATID = ?",
				new String[] { subonlyid.toIdString(), category.getCodeString() });
		return count != 0;
	}

	/**
	 * Inserts the row built by setting.toContentValues(); insertOrThrow raises on failure, and a
	 * -1 result is additionally turned into an Error.
	 */
	public static void insertSubMsgCat(SQLiteDatabase db, SubscriptionSetting setting) {
		long rowid = db.insertOrThrow("SUBMSGCAT", null, setting.toContentValues());

		if (rowid == -1L) {
			throw new Error("error inserting into SUBMSGCAT");
		}
	}

	/**
	 * Creates a default SUBMSGCAT row when the pair has none. Callers run this before UPDATE
	 * statements that add to counters, because an UPDATE whose WHERE matches no row changes
	 * nothing and the increment would be lost. The check and the insert are two separate
	 * statements on the given handle.
	 */
	public static void ensureSubMsgCat(SQLiteDatabase db, AuthKeyId subonlyid, MsgCategory category) {
		if (!subMsgCatExists(db, subonlyid, category)) {
			insertSubMsgCat(db, SubscriptionSetting.create(subonlyid, category));
		}
	}

	/**
	 * Stores one received message and books it in the sender's SUBMSGCAT row for its category. The
	 * steps run in order: insert the INMSG row, make sure the counter row exists, then raise its
	 * counters. The handle comes from openDatabase and is handed back in the finally block whether
	 * or not a step throws.
	 */
	public static void insertdata_inmsg(CertId fromsubcertid, InMsg inmsgid,
			CertId tosubcertid, String divisionname, String content,
			long sentat, long receivedat, boolean isread, MsgCategory category)
			throws android.database.SQLException {

		AppLog.debug("DBFns","insertdata_inmsg");

		SQLiteDatabase db = null;
		try {
			db = AppMain.getInstance().openDatabase();

			ContentValues values = new ContentValues();
			// Both subscription columns are derived from the certificate ids through getSubOnlyId,
			// so queries keyed by FROMSUBONLYID find the message.
			values.put("FROMSUBONLYID", fromsubcertid.getSubOnlyId().raw);
			values.put("INMSGID", inmsgid.raw);
			values.put("TOSUBONLYID", tosubcertid.getSubOnlyId().raw);
			values.put("FROMSUBCERTID", fromsubcertid.raw);
			values.put("TOSUBCERTID", tosubcertid.raw);
			values.put("DIVISIONNAME", divisionname);
			values.put("CONTENT", content);
			values.put("SENTAT", sentat);
			values.put("RECEIVEDAT", receivedat);
			// Other methods here compare ISREAD with the literals 'F' and 'T'; MSGCAT holds the
			// numeric category code.
			values.put("ISREAD", ActivityLauncher.toFlag(isread));
			values.put("MSGCAT", category.getCode());

			long rowid = db.insertOrThrow("INMSG", null,
					values);

			if (rowid == -1L) {
				AppLog.debug("aropalog","insert into inmsg not successfull");
				throw new Error("Error inserting into inmsg");
			}

			AppLog.debug("aropalog","insert into inmsg successfull into row " + rowid);

			// The counter row is keyed by the sender's subscription, not the recipient's.
			ensureSubMsgCat(db, fromsubcertid.getSubOnlyId(), category);

			// Both totals go up by one, so INMSGCOUNT 3 and INMSGNUMUNREAD 1 become 4 and 2.
			// LASTINMSGDATE gets the local clock at insert time rather than sentat or receivedat.
			// LASTINMSGID points at the new message, which queryInboxSummaries reads.
			final String query = "UPDATE SUBMSGCAT"
					+ " SET INMSGCOUNT=INMSGCOUNT+1,"
					+ "INMSGNUMUNREAD=INMSGNUMUNREAD+1,"
					+ "LASTINMSGDATE = ?,"
					+ "LASTINMSGID = ? "
					+ "WHERE SUBONLYID = ? "
					+ "AND MSGCATID = ?";

			db.execSQL(query, new String[] {
				Long.toString(System.currentTimeMillis()),
				Long.toString(inmsgid.raw),
				fromsubcertid.getSubOnlyId().toIdString(),
				category.getCodeString()
			});

		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Reads SUBONLY.LASTSUBCERTID for the subscription and wraps it as a CertId; a subscription
	 * with no SUBONLY row raises SQLException. The cursor is closed in the inner finally before
	 * the handle is released in the outer one.
	 */
	public static CertId getLastSubCertId(AuthKeyId subonlyid) {
		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		try {
			String where = "SUBONLYID = ?";
			Cursor cursor = db.query("SUBONLY", new String[] {
				"LASTSUBCERTID"
			}, where, new String[] { subonlyid.toIdString() }, null, null, null);
			try {
				if (!cursor.moveToNext())
					throw new SQLException("Error getting count");
				return new CertId(cursor.getLong(0));
			} finally {
				cursor.close();
			}
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Moves the subscription's LASTSUBCERTID forward to lastcertid only if the stored value is
	 * smaller or null; the same id string fills both the SET value and the comparison. Example:
	 * stored 5 and new 7 gives 7; stored 9 and new 7 leaves 9; stored null and new 7 gives 7. A
	 * subscription without a SUBONLY row matches nothing and stays unchanged.
	 */
	public static void updateLastSubCertId(SQLiteDatabase db, CertId lastcertid) {
		AppLog.debug("DEBUG", "updateLastSubCertId " + lastcertid + "  " + lastcertid.raw + " " + lastcertid.getSubOnlyId().raw);
		final String query = "UPDATE SUBONLY"
			+ " SET LASTSUBCERTID"
			+ " = ? "
			+ " WHERE ( LASTSUBCERTID < "
			+ "?"
			+ "  OR LASTSUBCERTID is null )"
			+ " AND SUBONLYID = ?";
		AppLog.debug("DEBUG", "updateLastSubCertId SQL :: " + query);

		db.execSQL(query, new String[] {
			lastcertid.toIdString(),
			lastcertid.toIdString(),
			lastcertid.getSubOnlyId().toIdString()
		});
	}

	/**
	 * Inserts the SUBONLY row without LASTSUBCERTID; saveCertData sets it once the SUBCERT row
	 * exists, which the foreign key needs.
	 */
	public static void insertSub(CertId lastCertId, String nick, String tel, byte[] logo)
			throws android.database.SQLException {
		SQLiteDatabase db = null;
		try {
			db = AppMain.getInstance().openDatabase();

			ContentValues values = new ContentValues();
			// Only the subscription part of the certificate id is written; NICKNAME, TELNO and
			// LOGO come from the arguments.
			values.put("SUBONLYID", lastCertId.getSubOnlyId().raw);

			values.put("NICKNAME", nick);
			values.put("TELNO", tel);
			values.put("LOGO", logo);

			// insertOrThrow already raises on a failed insert; the -1 comparison maps any other
			// failure result to android.database.SQLException, the type this method declares.
			if (db.insertOrThrow("SUBONLY", null,
					values) == -1L) {
				throw new android.database.SQLException("Aropa - Failed to insert into table SUB");
			}
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Returns the stored certificate bytes for certId, or null when no SUBCERT row matches both
	 * SUBCERTID and its subscription id.
	 */
	public static byte[] getCertData(CertId certId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		byte[] data = null;

		try {
			db = AppMain.getInstance().getDatabase();
			String[] fromCols = {
				"SUBCERTID",
				"SUBONLYID",
				"CERTDATA"
			};

			String where = "SUBCERTID=? AND SUBONLYID=?";

			String[] whereArgs = new String[] {
				certId.toIdString(),
				certId.getSubOnlyId().toIdString()
			};

			cursor = db.query("SUBCERT", fromCols, where,
					whereArgs, null, null, null, null);

			// Column index 2 is CERTDATA in fromCols; only the first matching row is read.
			if (cursor.moveToNext())
				data = cursor.getBlob(2);

		} finally {
			// The cursor is still null if getDatabase or query throws, hence the check before
			// closing.
			if (cursor != null) {
				cursor.close();
			}
			AppMain.getInstance().closeDatabase(db);
		}

		return data;
	}

	// insert or update
	public static void saveCertData(CertId certId, byte[] data)
			throws android.database.SQLException {
		// replace deletes any row that conflicts on a unique key and inserts the new one.
		// updateLastSubCertId runs only after that succeeds, so SUBONLY points at a SUBCERT row
		// that already exists, as insertSub's note requires.
		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("SUBCERTID", certId.raw);
			values.put("SUBONLYID", certId.getSubOnlyId().raw);
			values.put("CERTDATA", data);

			if (db.replace("SUBCERT", null, values) == -1L) {
				throw new android.database.SQLException("Aropa - Failed to insert into table SUBCERT");
			} else {
				updateLastSubCertId(db, certId);
			}
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Deletes messages from one sender: from every category when category is null, otherwise from
	 * that category only. The delete and the counter reset share one transaction, so a failure in
	 * either rolls back both.
	 */
	public static int deleteInMsgs(CertId fromCertId, MsgCategory category) {
		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {
			db.beginTransaction();
			int rowsDeleted = 0;

			String where = "FROMSUBONLYID = ? ";
			String[] args;
			// The argument array's length follows the optional clause: one slot for the sender
			// alone, two when MSGCAT is added. Slot 0 is filled after the branch for both shapes.
			if (category == null) {
				args = new String[1];
			} else {
				args = new String[2];
				where += " AND MSGCAT = ? ";
				args[1] = category.getCodeString();
			}
			args[0] = fromCertId.toIdString();

			rowsDeleted = db.delete("INMSG", where, args);

			// Counters are reset only when something was deleted. Matching SUBMSGCAT rows get
			// count, unread count and LASTINMSGID set to 0, while LASTINMSGDATE is left as it is.
			// A null category resets every category row of the sender, mirroring the delete above.
			if (rowsDeleted != 0) {
				String submsgcatwhere = "SUBONLYID = ? ";
				String[] submsgcatargs;
				if (category == null) {
					submsgcatargs = new String[1];
				} else {
					submsgcatargs = new String[2];
					submsgcatwhere += " AND MSGCATID = ? ";
					submsgcatargs[1] = category.getCodeString();
				}
				submsgcatargs[0] = fromCertId.toIdString();

				ContentValues cv = new ContentValues();
				cv.put("LASTINMSGID", 0);
				cv.put("INMSGCOUNT", 0);
				cv.put("INMSGNUMUNREAD", 0);

				db.update("SUBMSGCAT", cv, submsgcatwhere, submsgcatargs);
			}

			// Marking success before the return lets endTransaction in the finally block commit;
			// if any step above threw, endTransaction rolls the work back instead.
			db.setTransactionSuccessful();
			return rowsDeleted;
		} finally {
			if (db != null) {
				db.endTransaction();
				AppMain.getInstance().closeDatabase(db);
			}
		}
	}

	/**
	 * Wrapper around findInMsgCategory that obtains its own handle and releases it even when the
	 * message is missing and an Error propagates.
	 */
	public static MsgCategory getInMsgCategory(AuthKeyId subonlyid, long msgid) {
		MsgCategory category;
		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		try {
			category = findInMsgCategory(db, subonlyid, msgid);
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
		return category;
	}

	/**
	 * Looks up the MSGCAT code of one message, identified by message id plus sender subscription,
	 * and maps it with MsgCategory.fromCode. A missing message raises an Error rather than
	 * returning null, so callers must know the message exists.
	 */
	public static MsgCategory findInMsgCategory(SQLiteDatabase db, AuthKeyId subonlyid, long msgid) {

		final String[] selection = {Long.toString(msgid),
				subonlyid.toIdString()};
		final String where = "INMSGID = ? "
				+ " AND FROMSUBONLYID = ? ";

		Cursor cursor = db.query("INMSG",
				new String[] { "MSGCAT" }, where,
				selection, null, null, null);

		try {
			if (cursor.moveToNext()) {
				return MsgCategory.fromCode(cursor.getInt(0));
			} else {
				throw new Error("getInmsgCategory message not found " + subonlyid + " -- " + msgid);
			}

		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds one to INMSGCOUNT only and leaves INMSGNUMUNREAD unchanged. If no row exists for the
	 * pair nothing happens, which is why unblockMessage calls ensureSubMsgCat first.
	 */
	public static void incrementInMsgCount(SQLiteDatabase db, MsgCategory category, AuthKeyId subonlyid) {
		String q1 = "UPDATE SUBMSGCAT"
				+ " SET INMSGCOUNT"
				+ " = "
				+ "INMSGCOUNT"
				+ " +1 "
				+ " WHERE MSGCATID"
				+ " = ? "
				+ " AND SUBONLYID"
				+ " = ? ";

		db.execSQL(q1, new String[] { category.getCodeString(),
				subonlyid.toIdString() });

	}

	/**
	 * Subtracts one from INMSGCOUNT for the pair and leaves INMSGNUMUNREAD alone; a missing row
	 * means no change.
	 */
	public static void decrementInMsgCount(SQLiteDatabase db,
			MsgCategory category, AuthKeyId subonlyid) {

		String q1 = "UPDATE "
				+ "SUBMSGCAT SET "
				+ "INMSGCOUNT = "
				+ "INMSGCOUNT -1 "
				+ " WHERE MSGCATID"
				+ " = ? "
				+ " AND SUBONLYID"
				+ " = ? ";

		db.execSQL(q1, new String[] { category.getCodeString(),
				subonlyid.toIdString() });

	}

	/**
	 * Moves one message to the alert category by rewriting its MSGCAT, then shifts one from the
	 * block row's INMSGCOUNT to the alert row's. The decrement goes to the block row whatever
	 * MSGCAT held before. Unread counts and last-message pointers of both rows are not touched.
	 */
	public static void unblockMessage(AuthKeyId fromSubOnlyId, long msgId) {

		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {
			AppLog.debug("AC", "UNBLOCK");

			String where = "FROMSUBONLYID=? AND INMSGID=?";

			String[] selectedArgs = { fromSubOnlyId.toIdString(),
					Long.toString(msgId) };

			ContentValues values = new ContentValues();
			values.put("MSGCAT", MsgCategory.alert.getCodeString());

			long affected = db.update("INMSG", values,
					where, selectedArgs);

			// affected is 0 when no message matched the sender and id, and then the counters stay
			// as they were.
			if (affected > 0) { // SUCCESS: a row was moved

				ensureSubMsgCat(db, fromSubOnlyId, MsgCategory.alert);

				// update new category counts
				incrementInMsgCount(db, MsgCategory.alert, fromSubOnlyId);

				// decrement block
				decrementInMsgCount(db, MsgCategory.block, fromSubOnlyId);
			}

			AppLog.debug("AC", "UNBLOCK " + affected);

		} finally {
			AppMain.getInstance().closeDatabase(db);
		}

	}

	/**
	 * Deletes one message and keeps SUBMSGCAT in step. The category and setting row are read
	 * before the delete, because findInMsgCategory raises an Error once the message is gone. If
	 * the deleted message was the row's LASTINMSGID, refreshLastMsg points the row at the newest
	 * remaining message.
	 */
	public static int deleteInMsg(AuthKeyId fromSubOnlyId, long msgId) {

		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {

			MsgCategory category = getInMsgCategory(fromSubOnlyId, msgId);

			// loadSubMsgCat also creates the counter row when it is missing, so
			// decrementInMsgCount below has a row to change.
			SubscriptionSetting setting = loadSubMsgCat(fromSubOnlyId, category);

			String where = "FROMSUBONLYID=? AND INMSGID=?";

			int rowsDeleted = db.delete("INMSG", where, new String[] { fromSubOnlyId.toIdString(), Long.toString(msgId) } );

			decrementInMsgCount(db, category, fromSubOnlyId);

			if (setting.lastInMsgId == msgId) {
				refreshLastMsg(db, setting);
			}

			return rowsDeleted;
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Builds the inbox list for one category: one row per subscription whose SUBMSGCAT row for
	 * that category has INMSGCOUNT above zero, joined with SUBONLY for nickname and logo. Three
	 * correlated subqueries fetch TOSUBONLYID, CONTENT and ISREAD of the message that LASTINMSGID
	 * names from that sender. A non-empty nickname filter takes precedence over filterByCertId;
	 * with neither, no filter and no arguments are added.
	 */
	public static QueryResult queryInboxSummaries(String nicknameFilter, CertId filterByCertId, MsgCategory category) {
		if (category == null) throw new RuntimeException("category must be provided");

		// The subscription id is aliased _id because Android's CursorAdapter requires a column of
		// that name.
		String query = "select INMSGCOUNT,NICKNAME,"
			+ "SUBONLY.SUBONLYID as _id,"
			+ "(select TOSUBONLYID from INMSG"
			+ " where INMSGID = SUBMSGCAT.LASTINMSGID"
			+ " and FROMSUBONLYID = SUBONLY.SUBONLYID"
			+ " ) as TOSUBONLYID,"
			+ "(select CONTENT from INMSG"
			+ " where INMSGID = SUBMSGCAT.LASTINMSGID"
			+ " and FROMSUBONLYID = SUBONLY.SUBONLYID"
			+ " ) as CONTENT,"
			+ "LASTINMSGDATE,"
			+ "(select ISREAD from INMSG"
			+ " where INMSGID = SUBMSGCAT.LASTINMSGID"
			+ " and FROMSUBONLYID = SUBONLY.SUBONLYID"
			+ " ) as ISREAD,"
			+ "LOGO,INMSGNUMUNREAD,BLOCKED"
			+ " FROM SUBONLY"
			+ " INNER JOIN SUBMSGCAT"
			+ " ON SUBONLY.SUBONLYID = SUBMSGCAT.SUBONLYID"
			+ " WHERE SUBMSGCAT.MSGCATID = " + category.getCode()
			;

		// The category code is concatenated as a number rather than bound; only the optional
		// filter below uses a ? placeholder, so selectionArgs holds at most one entry.
		query += " AND INMSGCOUNT > 0 ";

		if (Strings.nullToEmpty(nicknameFilter).length() > 0) {
			query += " AND NICKNAME like ? ";
		} else if (filterByCertId != null) {
			query += " AND SUBONLY.SUBONLYID = ? ";
		}

		// Rows are ordered newest LASTINMSGDATE first, with LASTINMSGID breaking ties between
		// equal dates.
		query += " order by LASTINMSGDATE desc ,LASTINMSGID desc;";

		String[] selectionArgs = {};

		if (Strings.nullToEmpty(nicknameFilter).length() > 0) {
			// Wrapping the filter in % gives a substring match, so "ann" matches "Joanna";
			// SQLite's LIKE ignores case for ASCII letters.
			selectionArgs = new String[] { "%" + nicknameFilter + "%" };
			AppLog.info("aropalog", "nickname is " + selectionArgs[0]);
		} else if (filterByCertId != null) {
			selectionArgs = new String[] { filterByCertId.getSubOnlyId().toIdString() };
			AppLog.info("aropalog", "id is " + filterByCertId.getSubOnlyId());
		}

		return QueryResult.query(query, selectionArgs);
	}


	/**
	 * Lists every message of one sender in one category, newest SENTAT first, with INMSGID aliased
	 * _id for adapter use.
	 */
	public static QueryResult queryInboxMessages(AuthKeyId subOnlyId, MsgCategory category) {
			String query = "select " +
					"INMSGID as _id," +
					"FROMSUBONLYID,TOSUBONLYID,DIVISIONNAME,CONTENT,SENTAT,RECEIVEDAT,ISREAD,MSGCAT " +
					"from INMSG" +
					" where FROMSUBONLYID = ? " +
					" AND MSGCAT = ? " +
					" order by SENTAT DESC;";
			return QueryResult.query(query, subOnlyId.toIdString(), category.getCodeString());
	}

	/**
	 * Inserts a full SUBMSGCAT row from the setting. Booleans become "T" or "F", the date is
	 * stored as epoch milliseconds from getTime, and ringLevel and ringtone go in as given.
	 * loadSubMsgCat calls it only after countRows reported no row for the pair.
	 */
	public static void saveSubMsgCat(SQLiteDatabase db, SubscriptionSetting subinfo) {

		ContentValues values = new ContentValues();

		values.put("SUBONLYID", subinfo.subscription.raw);
		values.put("MSGCATID", subinfo.category.getCode());
		values.put("INMSGCOUNT", subinfo.inMsgCount);
		values.put("INMSGNUMUNREAD", subinfo.inMsgUnreadCount);
		values.put("LASTINMSGDATE", subinfo.lastInMsgDate.getTime());
		values.put("LASTINMSGID", subinfo.lastInMsgId);
		values.put("BLOCKED", subinfo.blocked ? "T" : "F");
		values.put("RINGLEVEL", subinfo.ringLevel);
		values.put("VIBRATE", subinfo.vibrate ? "T" : "F");
		values.put("RINGTONE", subinfo.ringtone);
		AppLog.verbose("DICK", ">> " + subinfo.category.getCode());
		AppLog.verbose("DICK", ">> " + subinfo.subscription.raw);

		long rowid = db.insertOrThrow("SUBMSGCAT", null,
				values);

		if (rowid == -1L) {
			throw new SQLException("Aropa - Failed to insert into table SUBMSGCAT");
		}

	}

	/**
	 * Overwrites LASTINMSGID and LASTINMSGDATE of the setting's row and leaves the counts alone.
	 * The affected-row count is only logged, so callers are not told when no row matched.
	 */
	public static void setLastMsgIdDate(SQLiteDatabase db, SubscriptionSetting setting, Date lastInMsgDate, long lastInMsgId) {

		String where = "MSGCATID"
			+ " = ? "
			+ "AND SUBONLYID"
			+ " = ? ";

		String[] whereArgs = new String[] {
				setting.category.getCodeString(),
				setting.subscription.toIdString()
		};

		ContentValues values = new ContentValues();
		values.put("LASTINMSGID", lastInMsgId);
		values.put("LASTINMSGDATE", lastInMsgDate.getTime());

		int affectedRows = db.update("SUBMSGCAT",
				values, where, whereArgs);
		AppLog.debug("DBFns", "setMsgCatLastMsgIdDate affectedRows = " + affectedRows);
	}

	/**
	 * Finds the sender's newest message in the setting's category by SENTAT, with a limit of 1,
	 * and records its id and date through setLastMsgIdDate. The loop returns after its first pass,
	 * so it acts as a single if. When no messages remain nothing is written and LASTINMSGID keeps
	 * its previous value.
	 */
	public static void refreshLastMsg(SQLiteDatabase db, SubscriptionSetting setting) {

		String where = "MSGCAT"
			+ " = ? "
			+ "AND FROMSUBONLYID"
			+ " = ? ";

		String[] whereArgs = new String[] {
				setting.category.getCodeString(),
				setting.subscription.toIdString()
		};

		String orderBy = "SENTAT desc ";
		String limit = "1";

		Cursor query = db.query("INMSG",
			new String[] {
				"SENTAT",
				"INMSGID"
			},
			where, whereArgs, null, null, orderBy, limit);

		try {
			while (query.moveToNext()) {
				Date lastInMsgDate = new Date(query.getLong(0));
				long lastInMsgId = query.getLong(1);
				setLastMsgIdDate(db, setting, lastInMsgDate, lastInMsgId);
				return;
			}
		} finally {
			query.close();
		}
	}

	/**
	 * Returns the SUBMSGCAT values for the pair. When the row is absent, it is created from the
	 * SubscriptionSetting.create defaults and those defaults are returned. Otherwise the fields
	 * are copied column by column from the stored row.
	 */
	public static SubscriptionSetting loadSubMsgCat(AuthKeyId subscription, MsgCategory category) {

		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		SubscriptionSetting setting = SubscriptionSetting.create(subscription, category);

		Cursor query = null;
		try {
			String[] fields = {
				"INMSGCOUNT",
				"INMSGNUMUNREAD",
				"LASTINMSGDATE",
				"LASTINMSGID",
				"BLOCKED",
				"RINGLEVEL",
				"RINGTONE",
				"VIBRATE"
			};

			String where = "SUBONLYID"
				+ " =? "
				+ "AND MSGCATID"
				+ " =?";

			String[] whereArgs = new String[] {
					subscription.toIdString(),
					category.getCodeString()
			};

			AppLog.debug("DEBUG", " subonlyid => "+subscription);
			AppLog.debug("DEBUG", " category => "+category.getCode());
			int count =  countRows(db, "SUBMSGCAT", where, whereArgs);
			if (count == 0) {
				saveSubMsgCat(db,setting);
			} else {
				query = db.query("SUBMSGCAT", fields,
						where, whereArgs, null, null, null);

				if (query.moveToNext()) {
					AppLog.debug("DEBUG", "================= block + " + query.getString(4) + " " + ActivityLauncher.parseFlag(query.getString(4), false));
					// Indices follow the fields array: 0 count, 1 unread, 2 date, 3 last id, 4
					// blocked, 5 ring level, 6 ringtone, 7 vibrate. Flag columns are parsed with
					// false as the default.
					setting.inMsgCount = query.getInt(0);
					setting.inMsgUnreadCount = query.getInt(1);
					setting.lastInMsgDate = ActivityLauncher.toDate(query.getLong(2));
					setting.lastInMsgId = query.getLong(3);
					setting.blocked = ActivityLauncher.parseFlag(query.getString(4), false);
					setting.ringLevel = query.getInt(5);
					setting.ringtone = query.getString(6);
					setting.vibrate = ActivityLauncher.parseFlag(query.getString(7), false);
				}
			}

		} finally {
			if (query != null) {
				query.close();
			}
			AppMain.getInstance().closeDatabase(db);
		}

		return setting;
	}

	/**
	 * Reads the latest certificate id, nickname, phone number and logo of a subscription into a
	 * CertRingtoneInfo, or returns null when SUBONLY has no row for it. The elapsed nanoseconds
	 * are logged in the finally block, so the timing also covers failures.
	 */
	public static CertRingtoneInfo getSubInfo(AuthKeyId subonlyid) {
		final long start = System.nanoTime();
		AppLog.debug("getSubInfo", " >>>> " + subonlyid.toString());
		SQLiteDatabase db = null;
		CertRingtoneInfo subInfo = null;
		Cursor cursor = null;
		try {
			db = AppMain.getInstance().getDatabase();

			final String[] fromCols = {
				"LASTSUBCERTID",
				"NICKNAME",
				"TELNO",
				"LOGO"
			};
			final String where = "SUBONLYID=?";
			final String[] whereArgs = { subonlyid.toIdString() };

			cursor = db.query("SUBONLY", fromCols, where,
					whereArgs, null, null, null, null);
			if (cursor.moveToNext()) {
				subInfo = new CertRingtoneInfo();
				// subscriber comes from LASTSUBCERTID, the newest certificate recorded by
				// updateLastSubCertId, not from the subscription id passed in.
				subInfo.subscriber = new CertId(cursor.getLong(0));
				subInfo.caption = cursor.getString(1);
				subInfo.telNo = cursor.getString(2);
				subInfo.logo = cursor.getBlob(3);
			} else {
				AppLog.debug("DBFns", " subinfo not found");
				AppLog.debug("DBFns", " SQL --- subonlyid     " + subonlyid);
				AppLog.debug("DBFns", " SQL --- subonlyid.raw " + subonlyid.raw);
				AppLog.debug("DBFns", " SQL --- count " + cursor.getCount());
				AppLog.debug("DBFns", "");
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			AppMain.getInstance().closeDatabase(db);

			final long end = System.nanoTime();

			AppLog.verbose("NANO", "getSubInfo --- " + (end-start));
		}
		return subInfo;
	}

	/**
	 * Loads one message by sender subscription and message id into a StoredMessage, or returns
	 * null if there is none. Timestamps are converted through ActivityLauncher.toDate and ISREAD
	 * is parsed with false as the default. The category stays a raw code in categoryCode.
	 */
	public static StoredMessage getInMsg(AuthKeyId subonlyid, long msgid) {

		SQLiteDatabase db = AppMain.getInstance().getDatabase();

		StoredMessage msg = null;

		Cursor query = null;
		try {
			String[] fields = {
				"FROMSUBCERTID",
				"INMSGID",
				"TOSUBCERTID",
				"DIVISIONNAME",
				"CONTENT",
				"SENTAT",
				"RECEIVEDAT",
				"ISREAD",
				"MSGCAT"
			};

			String where = "FROMSUBONLYID"
				+ "=? "
				+ "AND INMSGID"
				+ "=?";

			String[] whereArgs = new String[] {
					subonlyid.toIdString(),
					Long.toString(msgid)
			};

			query = db.query("INMSG", fields,
					where, whereArgs, null, null, null, null);

			if (query.moveToNext()) {
				msg = new StoredMessage();
				msg.fromCertId = new CertId(query.getLong(0));
				msg.msgId = InMsg.of(query.getLong(1));
				msg.toCertId = new CertId(query.getLong(2));
				msg.divisionName = query
						.getString(3);
				msg.content = query.getString(4);
				msg.sentAt = ActivityLauncher.toDate(query.getLong(5));
				msg.receivedAt = ActivityLauncher.toDate(query.getLong(6));
				msg.read = ActivityLauncher.parseFlag(
						query.getString(7), false);
				msg.categoryCode = query.getInt(8);
			}

		} finally {
			if (query != null) {
				query.close();
			}

			AppMain.getInstance().closeDatabase(db);
		}

		return msg;
	}

	/**
	 * Sets BLOCKED on the subscription's SUBMSGCAT row for category, or on every category row when
	 * category is null. Rows that do not exist are not created, so a category never seen for this
	 * subscription stays unchanged.
	 */
	public static void setBlocked(AuthKeyId sub, MsgCategory category,
			boolean blocked) {
		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {

			String where = "SUBONLYID"
				+ "= ? " + (category != null ? " AND MSGCATID = " + category.getCode() : "");

			String[] selectedArgs = { sub.toIdString() };

			ContentValues values = new ContentValues();
			values.put("BLOCKED", ActivityLauncher.toFlag(blocked));

			db.update("SUBMSGCAT", values,
					where, selectedArgs);

		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Uses the same row selection as setBlocked and writes the ring level code, ringtone and
	 * vibrate flag. A null level is replaced by RingtoneLevel.defaultLevel before the handle is
	 * opened.
	 */
	public static void setRingSettings(AuthKeyId sub, MsgCategory category, RingtoneLevel level, String ringtone, boolean vibrate) {
		if (level == null) {
			level = RingtoneLevel.defaultLevel;
		}
		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {

			String where = "SUBONLYID"
				+ " = ?" + (category != null ? " AND MSGCATID = " + category.getCode() : "");

			String[] selectedArgs = { sub.toIdString() };

			ContentValues values = new ContentValues();
			values.put("RINGLEVEL", level.getCode());
			values.put("RINGTONE", ringtone);
			values.put("VIBRATE", ActivityLauncher.toFlag(vibrate));

			db.update("SUBMSGCAT", values,
					where, selectedArgs);

		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}


	/**
	 * Runs arbitrary SQL and returns its cursor, or returns null when sql is shorter than six
	 * characters, such as "" or "abc".
	 */
	public static Cursor rawCursor(String sql) {

		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		Cursor cursor = null;

		if (sql.length() >= 6) {
			cursor = db.rawQuery(sql, null);
		}

		AppMain.getInstance().closeDatabase(db);

		return cursor;
	}

	/**
	 * Marks unread messages from a sender as read, in one category or in all when category is
	 * null, and then clears notifications, all inside one transaction.
	 */
	public static void markAllRead(AuthKeyId subonlyid, MsgCategory category) {
		SQLiteDatabase db = null;

		try {
			db = AppMain.getInstance().openDatabase();

			db.beginTransaction();

			String where = "FROMSUBONLYID"
				+ " = ? "
				+ " AND ISREAD = 'F'";

			String[] selectedArgs;

			if (category == null) {
				selectedArgs = new String[1];
			} else {
				selectedArgs = new String[2];
				where += " AND MSGCAT = ? ";
				selectedArgs[1] = category.getCodeString();
			}

			selectedArgs[0] = subonlyid.toIdString();

			ContentValues values = new ContentValues();
			values.put("ISREAD", "T");

			db.update("INMSG",
					values, where, selectedArgs);


			// The unread reset is keyed by the sender only, so INMSGNUMUNREAD becomes 0 on every
			// SUBMSGCAT row of the subscription even when a single category was passed.
			selectedArgs = new String[1];
			selectedArgs[0] = subonlyid.toIdString();

			values = new ContentValues();
			values.put("INMSGNUMUNREAD", 0);

			db.update("SUBMSGCAT",
					values, "SUBONLYID = ?", selectedArgs);

			// Notifications are cleared before setTransactionSuccessful, so if this call throws,
			// endTransaction rolls back the read marks.
			AppMain.getInstance().getNotifier().clearNotifications(subonlyid, category);

			db.setTransactionSuccessful();

		} finally {
			if (db != null) {

				db.endTransaction();

				AppMain.getInstance().closeDatabase(db);
			}
		}

	}

	// returns null if the setting is not set
	public static String getSetting(String name) {
		// Looks the name up in ARSETTINGS and returns VALUE from column 1 of the first match. The
		// cursor and handle are released in the finally block even on the early return.
		SQLiteDatabase db = AppMain.getInstance().getDatabase();

		Cursor query = null;
		try {

			String where = "NAME=?";

			String[] whereArgs = new String[] {
					name
			};

			query = db.query("ARSETTINGS", new String[] { "NAME", "VALUE" }, where,
					whereArgs, null, null, null, null);

			if (query.moveToNext()) {
				return query.getString(1);
			}

		} finally {
			if (query != null) {
				query.close();
			}
			AppMain.getInstance().closeDatabase(db);
		}

		return null;
	}

	/**
	 * Performs the same lookup as getSetting but reports only whether a row exists, so a setting
	 * stored with a null value still counts as present.
	 */
	public static boolean hasSetting(String name) {
		SQLiteDatabase db = AppMain.getInstance().getDatabase();

		Cursor query = null;
		try {

			String where = "NAME=?";

			String[] whereArgs = new String[] {
					name
			};

			query = db.query("ARSETTINGS", new String[] { "NAME", "VALUE" }, where,
					whereArgs, null, null, null, null);

			if (query.moveToNext()) {
				return true;
			}

		} finally {
			if (query != null) {
				query.close();
			}
			AppMain.getInstance().closeDatabase(db);
		}

		return false;

	}

	/**
	 * Writes a name/value pair. replaceOrThrow replaces a row that conflicts on a unique key, so
	 * with NAME unique a second put overwrites the first.
	 */
	public static void putSetting(String name, String value) throws android.database.SQLException {

		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		try {

			ContentValues values = new ContentValues();
			values.put("NAME", name);
			values.put("VALUE", value);

			long rowid = db.replaceOrThrow("ARSETTINGS", null,
					values);

			if (rowid == -1L) {
				throw new android.database.SQLException("Aropa - Failed to insert into table ARSETTINGS");
			}
		} finally {
			AppMain.getInstance().closeDatabase(db);

		}

	}

	/**
	 * Returns true only when exactly one row was removed; no match, or more than one, gives false.
	 */
	public static boolean deleteSetting(String name) throws android.database.SQLException {

		SQLiteDatabase db = AppMain.getInstance().openDatabase();

		boolean success = false;

		try {

			String where = "NAME=?";

			String[] whereArgs = new String[] {
					name
			};

			int affectedRows = db.delete("ARSETTINGS", where, whereArgs);

			success = affectedRows == 1;

		} finally {
			AppMain.getInstance().closeDatabase(db);
		}

		return success;
	}

	/**
	 * Runs a query with bound arguments and hands both the cursor and the handle to a QueryResult,
	 * which then owns them. If building it fails, the cursor is closed and the handle released
	 * before the same Throwable is rethrown. The rethrow compiles without a throws clause because
	 * only unchecked exceptions can reach it.
	 */
	public static QueryResult rawQueryArgs(String sql, String... selectionArgs) {
		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			try {
				return new QueryResult(cursor, db);
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} catch (Throwable e) {
			AppMain.getInstance().closeDatabase(db);
			throw e;
		}
	}

	/**
	 * Full-parameter variant of rawQueryArgs over SQLiteDatabase.query, following the same
	 * hand-over and cleanup rules.
	 */
	public static QueryResult queryTable(boolean distinct, String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		try {
			Cursor cursor = db.query(distinct, tableName, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
			try {
				return new QueryResult(cursor, db);
			} catch (Throwable e) {
				cursor.close();
				throw e;
			}
		} catch (Throwable e) {
			AppMain.getInstance().closeDatabase(db);
			throw e;
		}
	}

	/**
	 * Returns SUBMSGCAT rows with a positive unread count, giving the count with subscription and
	 * category ids, through queryTable.
	 */
	public static QueryResult queryUnreadSubMsgCats() {
		return queryTable(false, "SUBMSGCAT", new String[] { "INMSGNUMUNREAD", "SUBONLYID", "MSGCATID" }, "INMSGNUMUNREAD > 0", null, null, null, null, null);
	}

	/**
	 * Executes one statement that returns no rows on a handle from openDatabase and releases the
	 * handle afterwards.
	 */
	public static void execSql(String sql) {
		SQLiteDatabase db = AppMain.getInstance().openDatabase();
		try {
			db.execSQL(sql);
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	public static QueryResult rawQuery(String sql) {
		return QueryResult.query(sql);
	}

	/**
	 * Mode 'I' uses insert, which returns -1 on failure, and 'T' uses insertOrThrow, which raises
	 * instead; any other mode character is an Error. The handle is released in the finally block
	 * after the return value is computed.
	 */
	public static long insertWithMode(String tableName, ContentValues values, char mode) {
		SQLiteDatabase db = AppMain.getInstance().openDatabase();
		try {
			if (mode == 'I') {
				return db.insert(tableName, null, values);
			}
			if (mode == 'T') {
				return db.insertOrThrow(tableName, null, values);
			}
			throw new Error("Invalid mode " + mode);
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	/**
	 * Counts messages of one category across all senders, returning 0 if the cursor has no row.
	 */
	public static int countInMsgs(MsgCategory category) {
		SQLiteDatabase db = AppMain.getInstance().getDatabase();
		try {
			Cursor cursor = db.rawQuery("SELECT count(*) as count FROM INMSG WHERE MSGCAT = ? ",
					new String[] { category.getCodeString() });
			try {
				if (cursor.moveToNext()) {
					return cursor.getInt(0);
				} else {
					return 0;
				}
			} finally {
				cursor.close();
			}
		} finally {
			AppMain.getInstance().closeDatabase(db);
		}
	}

	public static void reserved(String s) {

	}
}
