/*
 * Stand-in for the game's native library, which is not in this repository: takes the place of
 * GameServices' native callbacks under Robolectric. Each logs what it received and records it
 * in calls; it answers nothing.
 */
package se.cyreno.gameservices;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameServices.class)
public class ShadowGameServices {
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	private static void record(String call) {
		Log.i("NativeStandIn", call);
		calls.add(call);
	}

	@Implementation
	protected static void onImageDownloaded(long pointer, String url, ByteBuffer buffer, int width, int height, int stride) {
		record("onImageDownloaded " + pointer + " " + url + " " + width + "x" + height + " stride " + stride + " bytes " + buffer.capacity());
	}

	@Implementation
	protected static void onImageDownloadFailed(long pointer, String url) {
		record("onImageDownloadFailed " + pointer + " " + url);
	}

	@Implementation
	protected static void onUserSignedOut(long pointer) {
		record("onUserSignedOut " + pointer);
	}

	@Implementation
	protected static void onLeaderboardDownloaded(long pointer, int numScores, GameServices.ScoreEntry[] scores) {
		record("onLeaderboardDownloaded " + pointer + " " + numScores);
	}

	@Implementation
	protected void onAuthComplete(long pointer, boolean loggedIn) {
		record("onAuthComplete " + pointer + " " + loggedIn);
	}
}
