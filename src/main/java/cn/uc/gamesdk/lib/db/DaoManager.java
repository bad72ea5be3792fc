/*
 * Keeps the application Context and one lazily opened SQLite database, which every DAO handed out
 * here shares. init must run first, since the context is null until then. A different Context
 * drops the cached database, so the next DAO getter opens it again.
 */
package cn.uc.gamesdk.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.lib.db.dao.NodeDao;
import cn.uc.gamesdk.lib.db.dao.NodeTaskDao;
import cn.uc.gamesdk.lib.db.dao.ProjectDao;

public class DaoManager {
	private static Context context;
	private static SQLiteDatabase db;

	// 保存应用的 Context，换了 Context 就重新打开数据库
	public static synchronized void init(Context ctx) {
		// Comparing application contexts means a new Activity of the same app keeps the already
		// open database.
		ctx = ctx.getApplicationContext();
		if (ctx != context) {
			context = ctx;
			db = null;
		}
	}

	public static Context getContext() {
		return context;
	}

	private static synchronized SQLiteDatabase getDb() {
		if (db == null) {
			// onCreate runs only when rex.db does not exist yet, so edits to these statements
			// never reach an existing file.
			db = new SQLiteOpenHelper(context, "rex.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase d) {
					d.execSQL("CREATE TABLE project (id INTEGER PRIMARY KEY AUTOINCREMENT, nbr TEXT, applied INTEGER, status INTEGER)");
					d.execSQL("CREATE TABLE node_task (project_id INTEGER, nbr TEXT, down_path TEXT, entry TEXT, ver TEXT, action TEXT)");
					// The (project_id, nbr) key is what lets NodeDao.save replace a node's row
					// rather than add a second one.
					d.execSQL("CREATE TABLE node (project_id INTEGER, nbr TEXT, ver TEXT, entry TEXT, PRIMARY KEY (project_id, nbr))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase d, int oldVer, int newVer) {
				}
			}.getWritableDatabase();
		}
		return db;
	}

	public static ProjectDao getProjectDao() {
		return new ProjectDao(getDb());
	}

	public static NodeTaskDao getNodeTaskDao() {
		return new NodeTaskDao(getDb());
	}

	public static NodeDao getNodeDao() {
		return new NodeDao(getDb());
	}
}
