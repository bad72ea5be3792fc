/*
 * Carries one pending change to a node of a project, mirroring a node_task row. NodeDao.save
 * copies its project id, code, version and entry into the installed-node table, and UnzipManager
 * unzips the package found at downPath.
 */
package cn.uc.gamesdk.lib.model.rex;

public class NodeTask {
	private long projectId;
	private String nbr;
	private String downPath;
	private String entry;
	private String ver;
	private String action; // A 增加, U 更新, D 删除

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
