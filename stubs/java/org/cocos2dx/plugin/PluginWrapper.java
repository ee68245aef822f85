// Stand-in for the cocos2d-x plugin framework: no plugins, so nothing to hand on to.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

public class PluginWrapper {
	public static void init(Context context) {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
