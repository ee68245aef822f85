// Stand-in for the cocos2d-x engine's activity: no rendering, only the frame loop,
// calling OnDrawFrame() about every 16 ms on the main looper from onCreate until onDestroy.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			OnDrawFrame();
			mHandler.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler.postDelayed(mFrame, 16);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mFrame);
		super.onDestroy();
	}

	public void OnDrawFrame() {
	}
}
