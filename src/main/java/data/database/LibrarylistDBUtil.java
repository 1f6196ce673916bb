/*
 * Stores and reads library entries in the Forumlibrary table through one DBUtil, held by a
 * synchronized, lazily created singleton. update writes the row for an entry's LibraryID, and
 * getLibrary reads it back into an XmlLibraryList, or returns null when no row matches.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import data.entity.XmlLibraryList;

/**
 * 题库表Forumlibrary的读写,按LibraryID区分
 */
public class LibrarylistDBUtil {

	private static LibrarylistDBUtil instance;
	private DBUtil dbUtil;

	private LibrarylistDBUtil(Context context) {
		dbUtil = new DBUtil(context.getApplicationContext());
	}

	public static synchronized LibrarylistDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LibrarylistDBUtil(context);
		}
		return instance;
	}

	//新增或替换(按LibraryID)
	public void update(XmlLibraryList library) {
		SQLiteDatabase db = dbUtil.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("SysID", library.SysID);
		values.put("LibraryID", library.LibraryID);
		values.put("Title", library.Title);
		values.put("Context", library.Context);
		// The delete and the replace run in one transaction, so a failure leaves the old row in
		// place instead of removing it. Deleting by LibraryID first leaves exactly one row for
		// that ID afterwards, whatever the table's key columns are.
		db.beginTransaction();
		try {
			db.delete("Forumlibrary", "LibraryID=?", new String[]{library.LibraryID});
			db.replace("Forumlibrary", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//读取题库,没有时返回null
	public XmlLibraryList getLibrary(String libraryID) {
		SQLiteDatabase db = dbUtil.getReadableDatabase();
		Cursor cursor = db.query("Forumlibrary", new String[]{"SysID", "LibraryID", "Title", "Context"},
				"LibraryID=?", new String[]{libraryID}, null, null, null);
		XmlLibraryList library = null;
		// Only the first matching row is read, and the columns are read by their position in the
		// projection above.
		if (cursor.moveToFirst()) {
			library = new XmlLibraryList();
			library.SysID = cursor.getString(0);
			library.LibraryID = cursor.getString(1);
			library.Title = cursor.getString(2);
			library.Context = cursor.getString(3);
		}
		// The cursor is closed on both paths; the database itself stays open for the shared helper
		// to reuse.
		cursor.close();
		return library;
	}
}
