/*
 * Reads and writes the node table, which holds one row per installed node of a project, keyed by
 * project id and node code. Writes take their values from a NodeTask, so a finished task turns
 * straight into an installed-node row.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.model.rex.NodeTask;
import cn.uc.gamesdk.lib.model.rex.ResourceNode;
import cn.uc.gamesdk.lib.model.rex.RexProject;

// 已安装的资源节点
public class NodeDao {
	private final SQLiteDatabase db;

	public NodeDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns an empty list, never null. Only nbr, ver and entry are filled; the other
	 * ResourceNode fields stay null.
	 */
	public ArrayList<ResourceNode> getNodes(RexProject project) {
		ArrayList<ResourceNode> nodes = new ArrayList<ResourceNode>();
		Cursor c = db.rawQuery("SELECT nbr, ver, entry FROM node WHERE project_id = ?",
				new String[] { String.valueOf(project.getId()) });
		while (c.moveToNext()) {
			ResourceNode node = new ResourceNode();
			node.setNbr(c.getString(0));
			node.setVer(c.getString(1));
			node.setEntry(c.getString(2));
			nodes.add(node);
		}
		c.close();
		return nodes;
	}

	public void save(NodeTask task) {
		ContentValues values = new ContentValues();
		values.put("project_id", task.getProjectId());
		values.put("nbr", task.getNbr());
		values.put("ver", task.getVer());
		values.put("entry", task.getEntry());
		// CONFLICT_REPLACE overwrites the row with the same project id and code, so saving a task
		// twice leaves a single row.
		db.insertWithOnConflict("node", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(NodeTask task) {
		db.delete("node", "project_id = ? AND nbr = ?", new String[] {
				String.valueOf(task.getProjectId()), task.getNbr() });
	}
}
