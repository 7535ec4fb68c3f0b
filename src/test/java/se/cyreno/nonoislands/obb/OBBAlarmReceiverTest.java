/*
 * Checks that the package manager lists OBBAlarmReceiver first among the app's declared broadcast
 * receivers.
 */
package se.cyreno.nonoislands.obb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OBBAlarmReceiverTest {
	@Test
	public void installedPackageListsTheReceiver() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo[] receivers = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
		// PackageInfo.receivers is null when no receiver is declared, so this line would then fail
		// with an exception instead.
		assertEquals(OBBAlarmReceiver.class.getName(), receivers[0].name);
	}
}
