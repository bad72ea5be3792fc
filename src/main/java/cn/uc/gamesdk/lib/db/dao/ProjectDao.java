/*
 * Persists RexProject rows and finds the newest project in a given state. An id of 0 marks an
 * unsaved project: save inserts it and stores the new row id back on the object; otherwise save
 * updates the row by id.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.lib.model.rex.RexProject;

public class ProjectDao {
	private final SQLiteDatabase db;

	public ProjectDao(SQLiteDatabase db) {
		this.db = db;
	}

	public long save(RexProject project) {
		ContentValues values = new ContentValues();
		values.put("nbr", project.getNbr());
		// The boolean is stored as 1 or 0, which find's applied = '1' test and its getInt(2) == 1
		// read rely on.
		values.put("applied", project.isApplied());
		values.put("status", project.getStatus());
		if (project.getId() == 0) {
			project.setId(db.insert("project", null, values));
		} else {
			db.update("project", values, "id = ?",
					new String[] { String.valueOf(project.getId()) });
		}
		return project.getId();
	}

	// 已下载、等待解压的项目
	public RexProject getUpdatingProject() {
		// The text '2' still matches the INTEGER column, because SQLite applies the column's
		// numeric affinity in the comparison.
		return find("status = ?", "2");
	}

	public RexProject getAppliedProject() {
		return find("applied = ?", "1");
	}

	// 解压完成：此项目成为唯一已应用的项目，不再等待解压
	public void apply(RexProject project) {
		db.execSQL("UPDATE project SET applied = 0");
		project.setApplied(true);
		project.setStatus(0);
		save(project);
	}

	private RexProject find(String where, String arg) {
		Cursor c = db.rawQuery("SELECT id, nbr, applied, status FROM project WHERE "
				+ where + " ORDER BY id DESC LIMIT 1", new String[] { arg });
		RexProject project = null;
		if (c.moveToFirst()) {
			project = new RexProject();
			project.setId(c.getLong(0));
			project.setNbr(c.getString(1));
			project.setApplied(c.getInt(2) == 1);
			project.setStatus(c.getInt(3));
		}
		c.close();
		return project;
	}
}
