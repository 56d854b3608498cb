/*
 * Keeps one row of byte-array columns per numeric client id in a SQLite table opened through
 * SQLiteOpenHelper at schema version 1. Each public operation opens a readable or writable
 * database and runs one query, insert, update or delete keyed by the id. It turns SQLiteException
 * into IdpStorageException and closes the database in a finally block. Records travel as maps from
 * column name to bytes. insert and updateRecord check the map against the known data columns and
 * copy it into ContentValues, and load turns the first matching row back into such a map. The
 * static initializer calls initStrings before it builds the column lists.
 */
package util.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.provider.StorageSchema;

/**
 * SQLite-backed storage of blob records keyed by a numeric id.
 */
public class SqliteStorage extends SQLiteOpenHelper implements StorageSchema {

	public SqliteStorage() {
		// Passes the held application context, a database name, the default cursor factory (null)
		// and version 1; the helper compares that version with the stored one to choose between
		// onCreate, onUpgrade and onDowngrade.
		super(ApplicationContextHolder.getContext(), decode(157, 13, '\u740a').intern(), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the table-creation statement by joining fixed fragments with the table name and
		// the id, primary and secondary column names, in that order.
		String sql = decode(0, 13, '\uac3a').intern() +
				tableName +
				decode(13, 1, '\0').intern() +
				Column.ID.columnName() +
				decode(14, 25, '\u224c').intern() +
				Column.PRIMARY.columnName() +
				decode(39, 15, '\u34a7').intern() +
				Column.SECONDARY.columnName() +
				decode(54, 15, '\ube74').intern();
		try {
			db.execSQL(sql);
		} catch (SQLiteException ex) {
			// onCreate cannot declare checked exceptions, so a failure to create the table
			// surfaces as the unchecked IdpRuntimeException.
			throw new IdpRuntimeException(ex, decode(69, 26, '\0').intern());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration exists, so opening a database stored at another schema version fails
		// instead of using a table whose layout may differ.
		throw new IdpRuntimeException(decode(95, 30, '\0').intern());
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new IdpRuntimeException(decode(125, 32, '\u8ed7').intern());
	}

	@Override
	public boolean exists(long clientId) throws IdpStorageException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Matches rows by the id column, with clientId bound as a string selection argument
			// rather than spliced into the SQL text.
			cursor = db.query(
					tableName,
					columns,
					Column.ID.columnName() + decode(170, 2, '\0').intern(),
					new String[]{"" + clientId},
					null,
					null,
					null,
					null
			);
			// Any number of matching rows counts as present: a count of 1 returns true, and 0
			// returns false.
			return cursor.getCount() != 0;
		} catch (SQLiteException ex) {
			throw new IdpStorageException(ex, decode(208, 34, '\u1363').intern());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public Map<String, byte[]> load(long clientId) throws IdpStorageException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(
					tableName,
					columns,
					Column.ID.columnName() + decode(170, 2, '\0').intern(),
					new String[]{"" + clientId},
					null,
					null,
					null,
					null
			);
			// Only the first matching row is read. A null cursor or an empty result throws
			// IdpStorageException, which the SQLiteException handler below does not catch, so it
			// reaches the caller unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				return readRow(cursor);
			} else {
				throw new IdpStorageException(decode(172, 36, '\u017b').intern());
			}
		} catch (SQLiteException ex) {
			throw new IdpStorageException(ex, decode(208, 34, '\u1363').intern());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void insert(long clientId, Map<String, byte[]> data) throws IdpStorageException {
		requireNonNull(data, decode(242, 23, '\0').intern());
		if (!isValidRecord(data)) {
			throw new IllegalArgumentException(decode(265, 22, '\0').intern());
		}

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = toContentValues(data);
			// The id is added after the map is copied, so clientId is its only source;
			// isValidRecord has already refused a map that names the id column.
			values.put(Column.ID.columnName(), clientId);
			long res = db.insert(tableName, null, values);
			// insert returns -1 on failure and otherwise the new row id; a row id of 0 is also
			// treated as an error.
			if (res == -1) {
				throw new IdpStorageException(decode(287, 25, '\u08ab').intern());
			} else if (res == 0) {
				throw new IdpStorageException(decode(312, 16, '\0').intern());
			}
		} catch (SQLiteException ex) {
			throw new IdpStorageException(ex, decode(328, 35, '\0').intern());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void updateRecord(long clientId, Map<String, byte[]> updates) throws IdpStorageException {
		requireNonNull(updates, decode(242, 23, '\0').intern());
		// Unlike insert, an update may leave out either data column, so a partial map or an empty
		// map passes this check.
		if (!hasOnlyKnownColumns(updates)) {
			throw new IllegalArgumentException(decode(265, 22, '\0').intern());
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = toContentValues(updates);
			int res = db.update(
					tableName,
					values,
					Column.ID.columnName() + decode(363, 4, '\ufc64').intern(),
					new String[]{"" + clientId}
			);
			// update returns the number of affected rows, so 0 means no record has this id, and
			// that is reported as an error.
			if (res == -1) {
				throw new IdpStorageException(decode(367, 27, '\0').intern());
			} else if (res == 0) {
				throw new IdpStorageException(decode(312, 16, '\0').intern());
			}
		} catch (SQLiteException ex) {
			throw new IdpStorageException(ex, decode(328, 35, '\0').intern());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public boolean delete(long clientId) throws IdpStorageException {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			int rows = db.delete(
					tableName,
					Column.ID.columnName() + decode(363, 4, '\ufc64').intern(),
					new String[]{"" + clientId}
			);
			// A nonzero count returns true. A count of 0 means there was nothing to delete and
			// returns false rather than throwing, unlike updateRecord.
			if (rows == -1) {
				throw new IdpStorageException(decode(394, 27, '\0').intern());
			} else if (rows != 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLiteException ex) {
			throw new IdpStorageException(ex, decode(328, 35, '\0').intern());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// A new record must not carry the id column, must hold both data columns and no null values.
	private boolean isValidRecord(Map<String, byte[]> data) {
		if (data.containsKey(Column.ID.columnName())) {
			return false;
		}
		if (!data.containsKey(Column.PRIMARY.columnName())) {
			return false;
		}
		if (!data.containsKey(Column.SECONDARY.columnName())) {
			return false;
		}
		for (Map.Entry<String, byte[]> entry : data.entrySet()) {
			if (entry.getValue() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every key must be one of knownColumns and every value non-null; neither data column is
	 * required.
	 */
	private boolean hasOnlyKnownColumns(Map<String, byte[]> data) {
		if (data.containsKey(Column.ID.columnName())) {
			return false;
		}
		for (Map.Entry<String, byte[]> entry : data.entrySet()) {
			if (!knownColumns.contains(entry.getKey())) {
				return false;
			}
			if (entry.getValue() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies each known column found in the cursor as a blob and skips SQL NULL values, so an
	 * absent value shows as a missing key. The id is not in knownColumns and is never returned.
	 */
	private Map<String, byte[]> readRow(Cursor cursor) {
		Map<String, byte[]> res = new HashMap<>();
		for (String name : knownColumns) {
			int index = cursor.getColumnIndex(name);
			if (index < 0) {
				continue;
			}
			if (!cursor.isNull(index)) {
				res.put(cursor.getColumnName(index), cursor.getBlob(index));
			}
		}
		return res;
	}

	/**
	 * Copies entries as they are; callers check keys and values beforehand.
	 */
	private ContentValues toContentValues(Map<String, byte[]> data) {
		ContentValues res = new ContentValues();
		for (Map.Entry<String, byte[]> entry : data.entrySet()) {
			res.put(entry.getKey(), entry.getValue());
		}
		return res;
	}

	/**
	 * Holds the primary and secondary column names, used both to validate update maps and to read
	 * rows.
	 */
	public static final Set<String> knownColumns;

	private static final String tableName;
	/**
	 * Query projection: the two data columns only, without the id.
	 */
	private static final String[] columns;

	private static long decodeKey;
	private static char[] encodedChars;

	static {
		initStrings();
		tableName = Table.MAIN.tableName();
		columns = new String[]{Column.PRIMARY.columnName(), Column.SECONDARY.columnName()};
		// Built from columns, so the projection and the validation set always hold the same names.
		knownColumns = new HashSet<>(Arrays.asList(columns));
	}

	public static void initStrings() {
		decodeKey = 3150499162864196012L;
		encodedChars = new char[]{};
	}

	// Decodes a string stored in encodedChars, starting at offset, masked with the key and position.
	private static String decode(int offset, int length, char mask) {
		char[] chars = new char[length];
		int i = 0;
		while (i < length) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
			i++;
		}
		return new String(chars);
	}

	/**
	 * Throws IllegalArgumentException, the type the callers also use for a malformed map, rather
	 * than the NullPointerException of Objects.requireNonNull.
	 */
	private static void requireNonNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
