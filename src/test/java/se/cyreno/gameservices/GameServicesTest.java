/*
 * Tests GameServices against a local HTTP server, with native callbacks recorded into
 * ShadowGameServices.calls. Downloads run on AsyncTask's serial executor and deliver results
 * through the main looper, so each check drains the executor and then idles the looper. The server
 * records every path, holds /slow until the slow latch opens, answers /missing with 404 and /bad
 * with non-image bytes, and otherwise serves a blank 40x20 PNG.
 */
package se.cyreno.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.cyreno.nonoislands.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final CountDownLatch slow = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private MainActivity activity;
	private GameServices services;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			if (path.equals("/slow")) {
				try {
					slow.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			byte[] body = path.equals("/bad") ? "not an image".getBytes() : png.toByteArray();
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 7 is the pointer echoed in every recorded call. Clearing calls afterwards leaves out
		// anything recorded while the activity was set up.
		services = new GameServices(activity, 7);
		ShadowGameServices.calls.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Waits for the download tasks queued so far to finish. */
	private static void awaitTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so when this marker runs, every
		// download queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Asks for an image, waits for the download task and delivers what it posted, a millisecond on. */
	private void download(String name) throws Exception {
		services.downloadImage(base + name);
		awaitTasks();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	@Test
	public void downloadsScaledImageThenAnswersFromCache() throws Exception {
		download("a");
		download("a");
		// The 40x20 PNG arrives as 128x128. Stride 512 is 128 pixels of 4 bytes, and 65536 is 512
		// times 128. The second, identical call comes from the cache, since the server saw /a only
		// once.
		String call = "onImageDownloaded 7 " + base + "a 128x128 stride 512 bytes 65536";
		assertEquals(List.of(call, call), ShadowGameServices.calls);
		assertEquals(List.of("/a"), requests);
	}

	@Test
	public void failedDownloadsReportUnreadableImagesAndErrorStatuses() throws Exception {
		download("bad");
		download("missing");
		assertEquals(List.of("onImageDownloadFailed 7 " + base + "bad", "onImageDownloadFailed 7 " + base + "missing"),
		             ShadowGameServices.calls);
		assertEquals(List.of("/bad", "/missing"), requests);
	}

	@Test
	public void cacheEvictsLeastRecentlyUsedButKeepsLocalPlayer() throws Exception {
		services.localPlayerImageID = base + "0";
		// With 0 as the local player's image, 0 to 31 loaded and 1 used again, adding 32 must
		// evict 2. That is the least recently used entry other than 0 and 1, so afterwards only /2
		// is fetched again.
		for (int i = 0; i < 32; i++) download("" + i);
		download("1");
		download("32");
		requests.clear();
		download("0");
		download("1");
		download("2");
		assertEquals(List.of("/2"), requests);
	}

	@Test
	public void signInResultsReachNative() {
		services.onSignInSucceeded();
		services.onSignInFailed();
		// Only request 9002 with result 10001 gives onUserSignedOut. Request 9002 with result 0,
		// and result 10001 for request 1, give nothing.
		services.activityResult(9002, 0, null);
		services.activityResult(1, 10001, null);
		services.activityResult(9002, 10001, null);
		assertTrue(services.isSignedIn());
		assertEquals(List.of("onAuthComplete 7 true", "onAuthComplete 7 false", "onUserSignedOut 7"), ShadowGameServices.calls);
	}

	@Test
	public void shutdownUnregistersFromActivity() {
		Intent signIn = new Intent("signIn");
		// Routed through the activity, the result signs out once. After shutdown the same result
		// reaches no callback, so shutdown must unhook this instance from the activity.
		activity.startActivityForResult(signIn, 9002);
		shadowOf(activity).receiveResult(signIn, 10001, null);
		services.shutdown();
		activity.startActivityForResult(signIn, 9002);
		shadowOf(activity).receiveResult(signIn, 10001, null);
		assertEquals(List.of("onUserSignedOut 7"), ShadowGameServices.calls);
	}

	@Test
	public void shutdownDuringDownloadReportsNothingAndDoesNotCrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			services.downloadImage(base + "slow");
			services.downloadImage(base + "a");
			// Waits up to about ten seconds for the server to receive /slow, so that shutdown
			// falls while that download is in flight and /a is still queued behind it.
			for (int i = 0; i < 1000 && requests.isEmpty(); i++) Thread.sleep(10);
			services.shutdown();
			// The latch is released only after shutdown, so the slow download completes against an
			// instance that is already shut down.
			slow.countDown();
			awaitTasks();
			// A task's exception reaches the handler only after the executor has moved on.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), crashes);
		assertEquals(List.of(), ShadowGameServices.calls);
	}
}
