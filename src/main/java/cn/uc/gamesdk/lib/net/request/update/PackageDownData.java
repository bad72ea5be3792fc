/*
 * Body of a package download request, naming the file and its download key.
 */
package cn.uc.gamesdk.lib.net.request.update;

import cn.uc.gamesdk.lib.net.request.RequestData;

public class PackageDownData extends RequestData {
	public void setFileName(String fileName) {
		set("fileName", fileName);
	}

	public void setDownloadKey(String downloadKey) {
		set("downloadKey", downloadKey);
	}
}
