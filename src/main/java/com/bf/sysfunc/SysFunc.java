/*
 * Bridges the Android activity and the game's native code, sharing its state through static
 * fields. The constructor stores the activity, context and icon that the static methods and the
 * back-key dialog rely on, so one instance must exist before WriteConfig or GetCurNet is called.
 * ButtonClickReturn and ShareFinish only queue results, and MainThreadRun later drains the queue
 * into the native callbacks. The remaining instance methods pass lifecycle events to
 * PluginWrapper.
 */
package com.bf.sysfunc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.plugin.PluginWrapper;

public class SysFunc {
	// the preferences file that the engine's settings are read from
	static final String PREFS = "Cocos2dxPrefsFile";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Public so other code can fill them in; InitBundle sets all six back to empty.
	 */
	public static String mStrRoomConfig = "";
	public static String mStrDownLoadUrl = "";
	public static String mStrFunction = "";
	public static String mStrRoomID = "";
	public static String mStrLobbyVersion = "";
	public static String mStrUpdateData = "";

	// results for the game, handed to it on its thread: { id, ret } for ButtonClickReturn, { ret } for ShareFinish
	static final Queue<int[]> mResults = new ConcurrentLinkedQueue<int[]>();

	/**
	 * Static, so each new SysFunc replaces these for every caller, and the latest instance wins.
	 */
	private static Activity mActivity;
	private static Context mContext;
	private static int mIconId;

	public SysFunc(Activity activity, Context context, int iconId) {
		mActivity = activity;
		mContext = context;
		mIconId = iconId;
	}

	/**
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	public static void WriteConfig(String key, String value, int mode) {
		mContext.getSharedPreferences(PREFS, mode).edit().putString(key, value).commit();
	}

	public void Register() {
		WXAPIFactory.createWXAPI(mContext, APP_ID, true).registerApp(APP_ID);
	}

	public void InitBundle() {
		mStrRoomConfig = "";
		mStrDownLoadUrl = "";
		mStrFunction = "";
		mStrRoomID = "";
		mStrLobbyVersion = "";
		mStrUpdateData = "";
	}

	/**
	 * Returns { connected, type }: { 0, -1 } with no active or no connected network, otherwise {
	 * 1, getType() }, for example { 1, 1 } on Wi-Fi, since ConnectivityManager.TYPE_WIFI is 1.
	 */
	public static int[] GetCurNet() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return new int[]{ 0, -1 };
		}
		return new int[]{ 1, info.getType() };
	}

	/**
	 * Only queues the result and makes no native call, so it may be called from any thread.
	 */
	public static void ButtonClickReturn(int id, int ret) {
		mResults.add(new int[]{ id, ret });
	}

	public static void ShareFinish(int ret) {
		mResults.add(new int[]{ ret });
	}

	/**
	 * Polls until the queue is empty, so results added while it drains are handled in the same
	 * call. The array length picks the callback: { 996, 0 } goes to nativeButtonClickReturn(996,
	 * 0), and { 0 } goes to nativeShareFinish(0).
	 */
	public static void MainThreadRun() {
		int[] result;
		while ((result = mResults.poll()) != null) {
			if (result.length == 2) {
				nativeButtonClickReturn(result[0], result[1]);
			} else {
				nativeShareFinish(result[0]);
			}
		}
	}

	/**
	 * Consumes only the back key: it returns true after showing the confirmation dialog and false
	 * for every other key. The positive button finishes the activity, and the negative button has
	 * no listener, so it only dismisses the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		new AlertDialog.Builder(mActivity)
			.setIcon(mIconId)
			.setMessage("确定要退出游戏吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			})
			.setNegativeButton("取消", null)
			.show();
		return true;
	}

	public void onPause() {
		PluginWrapper.onPause();
	}

	public void onResume() {
		PluginWrapper.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	private static native void nativeButtonClickReturn(int id, int ret);

	private static native void nativeShareFinish(int ret);
}
