/*
 * One installed node in a match check, given as its code and version.
 */
package cn.uc.gamesdk.lib.net.request.update;

import cn.uc.gamesdk.lib.net.request.RequestData;

public class NodeCheckData extends RequestData {
	public void setNbr(String nbr) {
		set("nbr", nbr);
	}

	public void setVer(String ver) {
		set("ver", ver);
	}
}
