/*
 * Match-check body: the project code, the installed nodes as an array of NodeCheckData objects,
 * and a clearCache flag that can only be set to true.
 */
package cn.uc.gamesdk.lib.net.request.update;

import java.util.ArrayList;

import org.json.JSONArray;

import cn.uc.gamesdk.lib.net.request.RequestData;

public class MatchCheckData extends RequestData {
	public void enableClearCache() {
		set("clearCache", true);
	}

	public void setProjectNbr(String projectNbr) {
		set("projectNbr", projectNbr);
	}

	public void setNodes(ArrayList<NodeCheckData> nodes) {
		set("nodes", new JSONArray(nodes));
	}
}
