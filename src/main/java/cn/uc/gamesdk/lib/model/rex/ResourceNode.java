/*
 * Describes a resource node by code, version and entry point, plus a package file name and
 * download path. Rows read from the node table fill only code, version and entry. ApiCompatChecker
 * reads the version for its major-version test and builds the download path from fileName.
 */
package cn.uc.gamesdk.lib.model.rex;

public class ResourceNode {
	private String nbr;
	private String ver;
	private String entry;
	private String fileName;
	private String downPath;
	private String downloadKey;

	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public String getDownloadKey() {
		return downloadKey;
	}
}
