/*
 * In-memory copy of a project table row. An id of 0 means the row is not inserted yet, which
 * ProjectDao.save checks. status drops to 0 once ProjectDao.apply marks the project applied.
 */
package cn.uc.gamesdk.lib.model.rex;

public class RexProject {
	private long id;
	private String nbr;
	private boolean applied;
	private int status; // 1 下载中, 2 已下载待解压
	private boolean forceUpdate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public boolean isApplied() {
		return applied;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
