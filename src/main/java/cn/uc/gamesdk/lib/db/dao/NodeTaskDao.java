/*
 * Holds a downloaded project's pending per-node changes in node_task until they are unzipped. Rows
 * are written one at a time by save, read back per project by getTasks, and removed all at once by
 * clear.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.model.rex.NodeTask;
import cn.uc.gamesdk.lib.model.rex.RexProject;

public class NodeTaskDao {
	private final SQLiteDatabase db;

	public NodeTaskDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void save(NodeTask task) {
		ContentValues values = new ContentValues();
		values.put("project_id", task.getProjectId());
		values.put("nbr", task.getNbr());
		values.put("down_path", task.getDownPath());
		values.put("entry", task.getEntry());
		values.put("ver", task.getVer());
		values.put("action", task.getAction());
		// node_task has no key, so saving the same task twice gives two rows, and getTasks returns
		// both.
		db.insert("node_task", null, values);
	}

	public void clear() {
		// Deletes the rows of every project, not only those of the project just processed.
		db.delete("node_task", null, null);
	}

	public ArrayList<NodeTask> getTasks(RexProject project) {
		ArrayList<NodeTask> tasks = new ArrayList<NodeTask>();
		// There is no ORDER BY, so SQLite guarantees no order for the tasks.
		Cursor c = db.rawQuery("SELECT nbr, down_path, entry, ver, action FROM node_task WHERE project_id = ?",
				new String[] { String.valueOf(project.getId()) });
		while (c.moveToNext()) {
			NodeTask task = new NodeTask();
			task.setProjectId(project.getId());
			task.setNbr(c.getString(0));
			task.setDownPath(c.getString(1));
			task.setEntry(c.getString(2));
			task.setVer(c.getString(3));
			task.setAction(c.getString(4));
			tasks.add(task);
		}
		c.close();
		return tasks;
	}
}
