/*
 * Keeps one process-wide instance bound to the application context. initDB opens DBUtil's writable
 * database and then closes it, so whatever setup DBUtil performs on open runs without keeping a
 * connection.
 */
package data.database;

import android.content.Context;

/**
 * 初始化数据库:打开DBUtil,首次打开时建表
 */
public class InitDBUtil {

	private static InitDBUtil instance;
	private Context mContext;

	private InitDBUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized InitDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new InitDBUtil(context);
		}
		return instance;
	}

	public void initDB() {
		DBUtil dbUtil = new DBUtil(mContext);
		dbUtil.getWritableDatabase();
		dbUtil.close();
	}
}
