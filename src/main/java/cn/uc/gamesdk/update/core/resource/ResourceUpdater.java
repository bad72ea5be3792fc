/*
 * Asks the server which resource packages changed, downloads the needed ones and records node
 * tasks and project state through the DAOs. updateMatchCheck is the entry point: it sends the
 * local project number and node versions and parses the reply with parseNodes. It then either
 * diffs the reply against local nodes in compareNodes or treats the reply as a whole new project.
 * Both paths end in downloadAndSaveNodes, which persists tasks only if every downloadNode call
 * succeeded, while the shared checking flag, two locks and callbackListener keep one check at a
 * time and report each outcome once.
 */
package cn.uc.gamesdk.update.core.resource;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.db.DaoManager;
import cn.uc.gamesdk.lib.db.dao.NodeTaskDao;
import cn.uc.gamesdk.lib.db.dao.ProjectDao;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.rex.NodeTask;
import cn.uc.gamesdk.lib.model.rex.ResourceNode;
import cn.uc.gamesdk.lib.model.rex.RexProject;
import cn.uc.gamesdk.lib.net.ServerConfig;
import cn.uc.gamesdk.lib.net.ServiceClient;
import cn.uc.gamesdk.lib.net.ServiceRequest;
import cn.uc.gamesdk.lib.net.ServiceResponse;
import cn.uc.gamesdk.lib.net.request.update.MatchCheckData;
import cn.uc.gamesdk.lib.net.request.update.NodeCheckData;
import cn.uc.gamesdk.lib.net.request.update.PackageDownData;
import cn.uc.gamesdk.lib.prefs.UpdatePrefs;
import cn.uc.gamesdk.lib.util.StringUtil;
import cn.uc.gamesdk.lib.util.codec.DataEncoder;
import cn.uc.gamesdk.lib.util.download.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUpdater {
	public static final String TAG = "UIRexDownload";

	/**
	 * Set under callbackLock when a check starts and cleared in updateMatchCheck's finally block;
	 * while it is true, further calls skip the request.
	 */
	public static boolean checking = false;

	/**
	 * Told 0 after a successful check and -2 after a failed one; when it is null, nobody is
	 * notified.
	 */
	public static UCCallbackListener<String> callbackListener = null;

	/**
	 * Held across the whole request, download and save sequence, so two checks never overlap in
	 * that work.
	 */
	private static final Object lock = new Object();
	/**
	 * Guards checking and callbackListener; it is held only briefly for the start test and the
	 * final notification, never across network work.
	 */
	public static final Object callbackLock = new Object();

	/**
	 * Builds one ResourceNode per JSON object, in order. A missing nbr, ver, entry or file key
	 * makes getString throw JSONException, which updateMatchCheck catches and treats as a failed
	 * check.
	 */
	private static ArrayList<ResourceNode> parseNodes(JSONArray nodes)
			throws JSONException {
		ArrayList<ResourceNode> nodeList = new ArrayList<ResourceNode>();
		for (int i = 0, len = nodes.length(); i < len; i++) {
			JSONObject node = nodes.getJSONObject(i);
			String nbr = node.getString("nbr");
			String ver = node.getString("ver");
			String entry = node.getString("entry");
			String file = node.getString("file");
			ResourceNode n = new ResourceNode();
			n.setNbr(nbr);
			n.setVer(ver);
			n.setEntry(entry);
			n.setFileName(file);
			nodeList.add(n);
		}
		return nodeList;
	}

	/**
	 * Maps each node by its nbr so compareNodes can look nodes up by code. A null list gives an
	 * empty map, and when two nodes share a code the later one wins.
	 */
	private static HashMap<String, ResourceNode> indexByCode(ArrayList<ResourceNode> nodes) {
		HashMap<String, ResourceNode> map = null;
		if (nodes != null) {
			map = new HashMap<String, ResourceNode>(4);
			for (ResourceNode node : nodes) {
				map.put(node.getNbr(), node);
			}
		} else {
			map = new HashMap<String, ResourceNode>(0);
		}
		return map;
	}

	/**
	 * Downloads one package by posting an encoded update.package.down request to the update URL
	 * and saving the reply in the directory part of the node's download path. It returns true
	 * without downloading when the node has no file name, and false when the path is null or
	 * contains no separator.
	 */
	private static boolean downloadNode(ResourceNode node) {
		PackageDownData reqData = new PackageDownData();
		reqData.setFileName(node.getFileName());
		reqData.setDownloadKey(node.getDownloadKey());
		ServiceRequest req = new ServiceRequest("update.package.down",
				"update_3.4.5.1");
		req.setData(reqData);
		// Bound to the main looper, this handler only logs download events and returns false, so
		// the messages are not marked as handled.
		Handler dHandler = new Handler(Looper.getMainLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							Logger.debug(
									TAG,
									"updatePackageDown",
									"更新包下载－下载开始，下载文件大小＝"
											+ msg.obj);
							break;

						case 2:
							break;

						case 3:
							Logger.debug(TAG, "updatePackageDown", "更新包下载－下载成功");
							break;

						default:
							Logger.debug(TAG, "updatePackageDown", "更新包下载－下载出错");
							break;
						}
						return false;
					}
				});
		Logger.debug(TAG, "updatePackageDown", "更新包下载－发起请求＝" + req.toString());
		Downloader downloader = new Downloader();
		String downPath = node.getDownPath();
		String filename = node.getFileName();
		if (StringUtil.isEmpty(filename)) {
			return true;
		}

		if (downPath == null) {
			Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名为空downPath＝" + downPath
					+ ", filename=" + filename);
			return false;
		}
		// Example: with "/" as the separator, a downPath of "res/pkg/a.zip" gives lastIndex 7 and
		// dirPath "res/pkg"; the file is then saved there under filename.
		int lastIndex = downPath.lastIndexOf(File.separator);
		if (lastIndex == -1) {
			return false;
		}

		String dirPath = downPath.substring(0, lastIndex);
		Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名downPath＝" + downPath
				+ ", filename=" + filename);
		return downloader.download(ServerConfig.getUrl("update"),
				DataEncoder.encode(req.toString()), dHandler,
				dirPath, filename);
	}

	/**
	 * Downloads the listed packages in order and stops at the first failure. Only if all succeed
	 * are the node tasks saved and the project saved with status 2; otherwise the task DAO is
	 * cleared and the project is left unchanged. An empty download list counts as success, so a
	 * change that only deletes nodes still saves its tasks.
	 */
	private static boolean downloadAndSaveNodes(RexProject rexProj,
			ArrayList<ResourceNode> downNodes, ArrayList<NodeTask> rexNodes) {
		boolean result = true;
		for (ResourceNode node : downNodes) {
			result = downloadNode(node);
			if (!result) {
				Logger.debug(TAG, "downloadAndSetNodes", "检查下载－节点下载失败，节点代码＝"
						+ node.getNbr());
				break;
			}
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－节点下载成功，节点代码＝" + node.getNbr());
		}
		NodeTaskDao nodeTaskDao = DaoManager.getNodeTaskDao();
		if (result) {
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－全部节点下载完成，保存节点任务");
			for (NodeTask rexNode : rexNodes) {
				Logger.debug(TAG, "downloadAndSetNodes",
						"检查下载－保存节点任务 rexnodenbr＝" + rexNode.getNbr()
								+ ", rex_proj_id=" + rexNode.getProjectId());
				nodeTaskDao.save(rexNode);
			}
			ProjectDao projectDao = DaoManager.getProjectDao();
			rexProj.setStatus(2);
			projectDao.save(rexProj);
		} else {
			Logger.debug(TAG, "downloadAndSetNodes", "检查下载－部分节点下载失败，清空节点任务");
			nodeTaskDao.clear();
		}
		return result;
	}

	protected static boolean checkAndDownload(boolean isForceUpdate,
			RexProject checkRexProj) {
		return updateMatchCheck(isForceUpdate, checkRexProj, -1, false);
	}

	/**
	 * Returns true only when the server answered, the reply parsed, the resulting node set passed
	 * ApiCompatChecker.isCompatible, and every needed package downloaded and was saved. Every
	 * other path returns false, including when another check is running or a project is already
	 * updating.
	 */
	protected static boolean updateMatchCheck(boolean isForceUpdate,
			RexProject checkRexProj, int updateFreq, boolean clearCache) {
		boolean ret = false;
		ProjectDao projectDao = DaoManager.getProjectDao();
		boolean start;
		synchronized (callbackLock) {
			// Test and set happen in one synchronized block, so two callers cannot both see
			// checking as false and both start.
			start = !checking && projectDao.getUpdatingProject() == null;
			if (start) {
				checking = true;
			}
		}
		if (start) {
            synchronized (lock) {
				// 设置更新频率
				UpdateScheduler.updateFreq = updateFreq;
				try {
                MatchCheckData reqData=new MatchCheckData();
                if(clearCache){
                    reqData.enableClearCache();
                }
                String checkRexProjNbr = null;
                ArrayList<ResourceNode> checkNodes = null;
				// Without a local project no node versions are sent and checkRexProjNbr stays
				// null, so the reply is always handled as a new project below.
				if (checkRexProj != null) {
					checkRexProjNbr = checkRexProj.getNbr();
					checkNodes = DaoManager.getNodeDao().getNodes(checkRexProj);
					Iterator<ResourceNode> itChkNodes = checkNodes.iterator();
					ArrayList<NodeCheckData> checkRexProjNodes = new ArrayList<NodeCheckData>();
					while (itChkNodes.hasNext()) {
						ResourceNode node = itChkNodes.next();
						NodeCheckData checkNode = new NodeCheckData();
						checkNode.setNbr(node.getNbr());
						checkNode.setVer(node.getVer());
						checkRexProjNodes.add(checkNode);
					}
					reqData.setNodes(checkRexProjNodes);
					reqData.setProjectNbr(checkRexProj.getNbr());
				} else {
					Logger.warn(TAG, "updateMatchCheck", "检查下载－本地不存在有效项目， checkRexProj＝null");
					reqData.setProjectNbr("");
					reqData.setNodes(null);
				}
                Logger.debug(TAG, "updateMatchCheck",
                        "检查下载－请求sdkserver,service=update.match.check的data数据"
                                + reqData.toJson().toString());
                ServiceResponse res = ServiceClient.request("update.match.check", reqData,
                        "update_3.4.5.1");
				Logger.debug(TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的响应="
						+ res.getRawResponse());
				// 1 判断响应的成功或失败，如果失败就退出本次更新检查
				if (res.isSuccess()) { // 成功
					JSONObject resData = null;
					try {
						// 2 判断响应的项目是否和当前项目一致
						resData = (JSONObject) res.getData();
						String resRexProjNbr = resData.getString("projectNbr");
						ArrayList<ResourceNode> resNodes = parseNodes(resData
								.getJSONArray("nodes"));
						// 3 两次项目一致，进行节点比较
						if (checkRexProjNbr != null
								&& checkRexProjNbr.equals(resRexProjNbr)) {
							Logger.debug(TAG, "updateMatchCheck", "检查下载－资源项目代码一致，资源项目代码＝"
									+ checkRexProjNbr + "，进行节点比对");
							ret = compareNodes(checkRexProj, checkNodes,
									resNodes);
						} else {
							Logger.debug(TAG,
									"updateMatchCheck",
									"检查下载－项目代码不一致，是新的资源项目，老项目代码＝"
											+ checkRexProjNbr + "新项目代码＝"
											+ resRexProjNbr);
							// The new project is saved with status 1 before any download, and its
							// generated id links each task built below. It stays saved even if the
							// compatibility check or a download fails.
							RexProject rexProj = new RexProject();
							rexProj.setNbr(resRexProjNbr);
							rexProj.setApplied(false);
							rexProj.setStatus(1);
							rexProj.setForceUpdate(isForceUpdate);
							long rexProjId = projectDao.save(rexProj);

							Iterator<ResourceNode> itResNodes = resNodes.iterator();
							ArrayList<NodeTask> rexNodes = new ArrayList<NodeTask>();
							while (itResNodes.hasNext()) {
								ResourceNode node = itResNodes.next();
								// Every reply node gets a download path and an "A" task, because
								// nothing of a new project exists locally yet.
								String downPath = ApiCompatChecker
										.getDownPath(node);
								node.setDownPath(downPath);
								NodeTask rexNode = new NodeTask();
								rexNode.setProjectId(rexProjId);
								rexNode.setNbr(node.getNbr());
								rexNode.setDownPath(downPath);
								rexNode.setEntry(node.getEntry());
								rexNode.setVer(node.getVer());
								rexNode.setAction("A");
								rexNodes.add(rexNode);
							}
							// 检查api兼容性，如果不兼容
							if (!ApiCompatChecker.isCompatible(resNodes)) {
								Logger.debug(TAG, "updateMatchCheck",
                                        "检查下载－全量更新包无法满足客户端api要求");
								ret = false;
							} else {
								// 下载更新包并保存更新包更新记录
								ret = downloadAndSaveNodes(rexProj,
										resNodes, rexNodes);
							}
						}
					} catch (JSONException e) {
						Logger.error(TAG, "updateMatchCheck", "json",
								resData.toString(), null, 62, "update_3.4.5.1");
						ret = false;
					}
				} else {
					Logger.debug(TAG, "updateMatchCheck", "检查下载－请求失败, 消息＝"
							+ res.getMessage());
					ret = false;
				}
				} finally {
				// Clearing checking and notifying in finally means the flag is reset and the
				// listener answered even when the request or parsing throws.
				synchronized (callbackLock) {
					Logger.info(TAG, "updateMatchCheck", "检查下载－下载回调通知结果 = " + ret);
					checking = false;
					if (callbackListener != null) {
						if (ret) {
							callbackListener.callback(0, "");// 检查成功
						} else {
							callbackListener.callback(-2, "");// 检查失败
						}
					}
				}
				}
				// 检查更新接口调用完毕，设置最近一次通信时间
				UpdatePrefs.setLastConnectTime(System.currentTimeMillis());
			}
		} else {
			Logger.debug(TAG, "updateMatchCheck", "检查下载－资源已在下载或有更新节点，不执行资源下载请求");
		}
		return ret;
	}

	/**
	 * Diffs local nodes against the reply by code, over the union of both key sets. Example: local
	 * a:1, b:1 and reply a:2, c:1 give a "U" task for a, a "D" task for b and an "A" task for c; a
	 * and c are downloaded, and b is only recorded. checkRexProjNodes collects the nodes the
	 * project will have afterward (a and c here), and that set is what the compatibility check
	 * sees.
	 */
	private static boolean compareNodes(RexProject rexProj,
			ArrayList<ResourceNode> checkNodes,
			ArrayList<ResourceNode> resNodes) {
		HashMap<String, ResourceNode> checkMap = indexByCode(checkNodes);
		HashMap<String, ResourceNode> resMap = indexByCode(resNodes);

		// HashSet iteration order is unspecified, so downloads and tasks follow no fixed order.
		Set<String> codeSet = new HashSet<String>(checkMap.keySet());
		codeSet.addAll(resMap.keySet());
		Iterator<String> itCode = codeSet.iterator();
		ArrayList<ResourceNode> downNodes = new ArrayList<ResourceNode>();
		ArrayList<ResourceNode> delNodes = new ArrayList<ResourceNode>();
		ArrayList<NodeTask> rexNodes = new ArrayList<NodeTask>();
		ArrayList<ResourceNode> checkRexProjNodes = new ArrayList<ResourceNode>();
		boolean result = false;
		while (itCode.hasNext()) {
			String code = itCode.next();
			ResourceNode chkNode = checkMap.get(code);
			ResourceNode resNode = resMap.get(code);
			if (chkNode == null) {// 增加
				Logger.debug(TAG, "updateMatchCheck",
						"检查下载－资源节点比对，本地没有的节点：" + resNode.getNbr());
				downNodes.add(resNode);// 待下载列表

				String downPath = ApiCompatChecker.getDownPath(resNode);
				resNode.setDownPath(downPath);
				NodeTask rex_node = new NodeTask();
				rex_node.setProjectId(rexProj.getId());
				rex_node.setNbr(code);
				rex_node.setEntry(resNode.getEntry());
				rex_node.setDownPath(downPath);
				rex_node.setVer(resNode.getVer());
				rex_node.setAction("A");
				rexNodes.add(rex_node);// 更新记录列表
				checkRexProjNodes.add(resNode);
			} else if (resNode == null) { // 删除
				delNodes.add(chkNode);
				NodeTask rex_node = new NodeTask();
				rex_node.setProjectId(rexProj.getId());
				rex_node.setNbr(code);
				rex_node.setAction("D");
				rexNodes.add(rex_node);// 更新记录列表
				Logger.debug(TAG, "updateMatchCheck",
						"检查下载－资源节点比对，要删除的节点：" + chkNode.getNbr());
			} else { // 版本一致性判断
				if (!chkNode.getVer().equals(resNode.getVer())) {
					String downPath = ApiCompatChecker.getDownPath(resNode);
					resNode.setDownPath(downPath);
					downNodes.add(resNode);// 待下载列表

					NodeTask rex_node = new NodeTask();
					rex_node.setProjectId(rexProj.getId());
					rex_node.setEntry(resNode.getEntry());
					rex_node.setNbr(code);
					rex_node.setDownPath(downPath);
					rex_node.setVer(resNode.getVer());
					rex_node.setAction("U");
					rexNodes.add(rex_node);
					// 更新记录列表
					checkRexProjNodes.add(resNode);
					Logger.debug(TAG, "updateMatchCheck",
							"检查下载－资源节点比对，节点（代码＝" + chkNode.getNbr()
									+ "）版本不一致：老＝" + chkNode.getVer() + ", 新＝"
									+ resNode.getVer());
				} else {
					// An unchanged node still joins checkRexProjNodes, so the compatibility check
					// sees the full resulting set.
					checkRexProjNodes.add(resNode);
				}
			}
		}

		// When no task was created the result stays false, so a check that finds every version
		// equal returns false and downloads nothing.
		if (rexNodes.size() > 0) {
			// 检查api兼容性，如果不兼容
			if (!ApiCompatChecker.isCompatible(checkRexProjNodes)) {
				Logger.debug(TAG, "updateMatchCheck",
						"检查下载－增量更新包无法满足客户端api要求");
				result = false;
			} else {
				// 下载增量包
				result = downloadAndSaveNodes(rexProj, downNodes, rexNodes);
			}
		} else {
			Logger.debug(TAG, "updateMatchCheck", "检查下载－资源节点比对，节点版本一致，不再下载");
		}

		return result;
	}

}
