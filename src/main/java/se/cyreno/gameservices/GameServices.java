/*
 * Bridges native code to Java for player images and sign-in results, reporting back through native
 * callbacks that take the stored native pointer. The constructor registers this object with the
 * activity, and shutdown cancels the current download and detaches from it. downloadImage answers
 * from a 32-entry cache or starts an AsyncTask that fetches, scales and caches the image. It then
 * posts onImageDownloaded or onImageDownloadFailed to the UI thread, and addToBmpCache evicts the
 * least recently used entry while sparing the local player's image.
 */
package se.cyreno.gameservices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import se.cyreno.nonoislands.MainActivity;

public class GameServices {
	private final static String TAG = "GameServices";
	private static final int CACHE_SIZE = 32;

	private SimpleArrayMap<String, CachedBitmap> bmpCache = new SimpleArrayMap<>();
	/**
	 * Static, so the most recently constructed instance sets the pointer that every callback,
	 * including cached and in-flight ones, passes to native code.
	 */
	private static long native_pointer;
	private DownloadImage downloadImageTask;

	public class CachedBitmap {
		ByteBuffer buffer;
		int width;
		int height;
		int stride;
		/**
		 * lastAccess is wall-clock milliseconds, set on insert and on each cache hit; alwaysKeep
		 * entries are never chosen for eviction.
		 */
		long lastAccess;
		boolean alwaysKeep = false;
	}

	String localPlayerID;
	String localPlayerName;
	String localPlayerImageID;

	private MainActivity activity;

	public class ScoreEntry {
		public String id;
		public String name;
		public String image;
		public String score;
		public String rank;
		public long rawScore;
		public long rawRank;
	}

	public GameServices(MainActivity activity, long native_pointer) {
		Log.d(TAG, "<init> GameServices java side");
		this.activity = activity;
		GameServices.native_pointer = native_pointer;
		activity.setGameServices(this);
	}

	public void shutdown() {
		if (downloadImageTask != null) {
			downloadImageTask.cancel(true);
			downloadImageTask = null;
		}

		activity.setGameServices(null);
		activity = null;
	}

	public void start() {
	}

	public void stop() {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Only this exact request and result code pair is reported to native code, as a sign-out.
		if (requestCode == 9002 && resultCode == 10001) {
			onUserSignedOut(native_pointer);
		}
	}

	public void signIn() {
	}

	public void signOut() {
	}

	public boolean isSignedIn() {
		return true;
	}

	public void showAchievements() {
	}

	public void showLeaderboard(String leaderboardID) {
	}

	public void revealAchievement(String achievementID) {
	}

	public void unlockAchievement(String achievementID) {
	}

	public void submitScore(String leaderboardID, long score) {
	}

	public void getScoresForLeaderboard(long pointer, String leaderboardID, int numScores, int requestID) {
	}

	/**
	 * Synchronized with addToBmpCache, so a lookup never interleaves with an eviction or insert. A
	 * hit refreshes lastAccess, so eviction treats the image as recent. A miss creates and
	 * executes the task on the UI thread, and the field keeps only the most recent task.
	 */
	public synchronized void downloadImage(String url) {
		final CachedBitmap bmp = bmpCache.get(url);
		if (bmp != null) {
			bmp.lastAccess = System.currentTimeMillis();
			activity.runOnUiThread(new Runnable() {
					public void run() {
						onImageDownloaded(native_pointer, url, bmp.buffer, bmp.width, bmp.height, bmp.stride);
					}
				});
		} else {
			activity.runOnUiThread(new Runnable() {
					public void run() {
						downloadImageTask = new DownloadImage();
						downloadImageTask.execute(url);
					}
				});
		}
	}

	public void onSignInFailed() {
		onAuthComplete(native_pointer, false);
	}

	public void onSignInSucceeded() {
		onAuthComplete(native_pointer, true);
	}

	private final class DownloadImage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(final String... sUrl) {
			final ByteBuffer buffer;
			final Bitmap bmp;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// A non-OK response reports failure like any other exception.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("Server returned HTTP " + connection.getResponseCode()
					       + " " + connection.getResponseMessage());
				}

				// Every image is scaled to 128x128; for a 4-byte-per-pixel bitmap that gives a
				// 65536-byte buffer and a stride of 512.
				bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(connection.getInputStream()), 128, 128, true);
				buffer = ByteBuffer.allocateDirect(bmp.getByteCount());
				bmp.copyPixelsToBuffer(buffer);
				downloadImageTask = null;
				// The image is cached before the callback is posted, so a later request for the
				// same URL is a hit.
				addToBmpCache(sUrl[0], buffer, bmp.getWidth(), bmp.getHeight(), bmp.getRowBytes());

				activity.runOnUiThread(new Runnable() {
						public void run() {
							onImageDownloaded(native_pointer, sUrl[0], buffer, bmp.getWidth(), bmp.getHeight(), bmp.getRowBytes());
						}
					});

			} catch (final Exception e) {
				// Any exception while fetching or decoding reports failure to native on the UI
				// thread, unless shutdown has already let go of the activity.
				final MainActivity activity = GameServices.this.activity;
				// The local copy is read once, so the null check and the post use the same
				// reference even if shutdown clears the field meanwhile.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
							public void run() {
								onImageDownloadFailed(native_pointer, sUrl[0]);
							}
						});
				}
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}
	}

	private synchronized void addToBmpCache(String url, ByteBuffer buffer, int width, int height, int stride) {
		// Evict oldest image
		if (bmpCache.size() == CACHE_SIZE) {
			int idxToRemove = 0;
			long oldestAccess = System.currentTimeMillis();
			for (int i = 0; i < bmpCache.size(); ++i) {
				CachedBitmap bmp = bmpCache.valueAt(i);
				if (bmp.alwaysKeep) continue;
				if (bmp.lastAccess < oldestAccess) {
					idxToRemove = i;
					oldestAccess = bmp.lastAccess;
				}
			}
			bmpCache.removeAt(idxToRemove);
		}

		// Add new image, keep track of last access
		CachedBitmap bmp = new CachedBitmap();
		bmp.buffer = buffer;
		bmp.width = width;
		bmp.height = height;
		bmp.stride = stride;
		bmp.lastAccess = System.currentTimeMillis();
		// The new entry is pinned only if its URL equals localPlayerImageID, and a null ID pins
		// nothing.
		bmp.alwaysKeep = url.equals(localPlayerImageID);
		bmpCache.put(url, bmp);
	}

	private static native void onImageDownloaded(long pointer, String url, ByteBuffer buffer, int width, int height, int stride);
	private static native void onImageDownloadFailed(long pointer, String url);
	private static native void onUserSignedOut(long pointer);
	private static native void onLeaderboardDownloaded(long pointer, int numScores, ScoreEntry[] scores);
	private native void onAuthComplete(long pointer, boolean loggedIn);
}
