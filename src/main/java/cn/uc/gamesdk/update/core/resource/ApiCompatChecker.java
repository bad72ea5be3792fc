/*
 * Places downloaded packages under files/rex/down and decides whether a set of node versions fits
 * the client API by comparing major versions.
 */
package cn.uc.gamesdk.update.core.resource;

import java.io.File;
import java.util.ArrayList;

import cn.uc.gamesdk.lib.db.DaoManager;
import cn.uc.gamesdk.lib.model.rex.ResourceNode;

public class ApiCompatChecker {
	// 客户端资源 API 版本，即请求中的 update_3.4.5.1
	private static final String API_VER = "3.4.5.1";

	public static String getDownPath(ResourceNode node) {
		return new File(DaoManager.getContext().getFilesDir(), "rex/down/"
				+ node.getFileName()).getPath();
	}

	// 每个节点版本的主版本号都与 API 的相同才兼容
	public static boolean isCompatible(ArrayList<ResourceNode> nodes) {
		String major = API_VER.split("\\.")[0];
		for (ResourceNode node : nodes) {
			if (!node.getVer().split("\\.")[0].equals(major)) {
				return false;
			}
		}
		return true;
	}
}
