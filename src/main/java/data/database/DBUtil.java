/*
 * Defines the local SQLite schema of two tables, Forumlibrary and ForumDetail, on top of
 * BaseDBUtil. A new database gets both tables after the base class's own onCreate work. Any
 * version change drops both tables and builds them again, so stored rows do not survive an
 * upgrade.
 */
package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

public class DBUtil extends BaseDBUtil{

	public DBUtil(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop has to come first because the CREATE statements carry no IF NOT EXISTS and
		// would fail on a table that is still there; super.onUpgrade is not called.
		dropDatabase(db);
		createDatabase(db);
	}
	
	//创建数据库
	private void createDatabase(SQLiteDatabase db) {
		createTable_Forumlibrary(db);
		createTable_ForumDetail(db);
	}	
	//删除数据库
	private void dropDatabase(SQLiteDatabase db) {
		dropTable_Forumlibrary(db);
		dropTable_ForumDetail(db);
	}
	
	private void dropTable_Forumlibrary(SQLiteDatabase db)
	{
		String strSql = "";
		// IF EXISTS lets an upgrade run even when this table was never made.
		strSql = "DROP TABLE IF EXISTS  Forumlibrary";
		db.execSQL(strSql);
	}
	private void createTable_Forumlibrary(SQLiteDatabase db)
	{
		String strSql = "";
		// SysID is an INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
		// insert leaves it out.
		strSql = "CREATE TABLE Forumlibrary" +
				" (SysID INTEGER PRIMARY KEY," +
				"LibraryID INTEGER," +
				"Title TEXT," +
				"Context TEXT)" ;
		db.execSQL(strSql);
	}	
	/**======================================================={ @Table Detail }=====================================================*/
	private void createTable_ForumDetail(SQLiteDatabase db)
	{
		String strSql = "";
		// The columns follow XmlForumList's nodes, except HeadImgUrl, which has no column here.
		strSql = "CREATE TABLE  ForumDetail" +
				" (SysID INTEGER PRIMARY KEY," +
				"ForumID INTEGER," +
				"SoundID TEXT," +
				"SoundFile TEXT," +
				"SoundTime TEXT," +
				"SoundTitle TEXT," +
				"MContext TEXT," +
				"PrizeSum INTEGER," +
				"UserRank TEXT," +
				"Sex TEXT," +
				"Creater TEXT," +
				"CreateID TEXT," + 
				"CreateTime TEXT," +
				"ReadNum INTEGER," +
				"CommNum INTEGER," +
				"PraiseNum INTEGER," +
				"Remark TEXT)" ;
		db.execSQL(strSql);
	}
	
	private void dropTable_ForumDetail(SQLiteDatabase db)
	{
		String strSql = "";
		strSql = "DROP TABLE IF EXISTS  ForumDetail";
		db.execSQL(strSql);
	}
}
