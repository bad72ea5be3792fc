/*
 * Names the two operations a commander can be asked to run.
 */
package cn.uc.gamesdk.iface;

public enum Commands {
	CheckAndDownload, Unzip
}
