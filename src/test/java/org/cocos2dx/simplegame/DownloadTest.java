/*
 * Checks that SimpleGame.downloadfile queues a DownloadManager request for the URL, saved under
 * the file name in the public external storage root, and that only the completion broadcast
 * carrying its own id shows a toast and opens the file with the package installer. The SDK is
 * pinned at 28.
 */
package org.cocos2dx.simplegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
public class DownloadTest {
	@Test
	public void downloadedUpdateIsHandedToTheInstaller() {
		// Set before the download is requested, so the game sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SimpleGame game = Robolectric.buildActivity(SimpleGame.class).setup().get();
		game.downloadfile("http://app.example/update.apk", "update.apk");
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(game.manager).getRequest(game.mDownloadID));
		assertEquals(Uri.parse("http://app.example/update.apk"), request.getUri());
		assertEquals("打滚游戏", request.getTitle().toString());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory("/"), "update.apk"), new File(request.getDestination().getPath()));

		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// An id of mDownloadID + 1 belongs to a different download, so no installer may start.
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, game.mDownloadID + 1);
		game.sendBroadcast(complete);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());

		// The matching id opens the destination URI with ACTION_VIEW and the APK MIME type.
		game.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, game.mDownloadID));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(request.getDestination(), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
