/*
 * Starts MainActivity with a main expansion file present. It then checks that the activity opened
 * the file, routes a sign-out result to its GameServices with pointer 0, and drops that object
 * once destroyed.
 */
package se.cyreno.nonoislands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.cyreno.gameservices.ShadowGameServices;
import se.cyreno.obb.OBBManagerTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startJoinsItsParts() throws Exception {
		// Without this file the descriptor would stay 0, as OBBManagerTest shows.
		OBBManagerTest.writeObb("main", "a.txt", "a");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.obbManager.assetsFD > 0);

		ShadowGameServices.calls.clear();
		activity.onActivityResult(9002, 10001, null);
		assertEquals(List.of("onUserSignedOut 0"), ShadowGameServices.calls);

		controller.pause().stop().destroy();
		assertNull(activity.gameServices);
	}
}
