/*
 * Runs a named command with Bundle arguments and reports through a listener.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

public interface ICall {
	Bundle call(Commands command, Bundle data, Activity activity,
			UCCallbackListener<?> listener);
}
