/*
 * Checks AdManager's static helpers: decode reverses Base64 followed by a repeating XOR key, and
 * zip interleaves two strings.
 */
package se.cyreno.admanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Test
	public void decodeUndoesBase64AndRepeatingXor() {
		byte[] text = "rewarded ad".getBytes(UTF_8);
		String key = "k3y";
		for (int i = 0; i < text.length; i++) text[i] ^= key.charAt(i % key.length());
		String encoded = Base64.encodeToString(text, Base64.DEFAULT);

		assertEquals("rewarded ad", AdManager.decode(encoded, key));
		// An empty key must throw ArithmeticException, the error an integer modulo by zero gives.
		assertThrows(ArithmeticException.class, () -> AdManager.decode(encoded, ""));
	}

	@Test
	public void zipInterleavesAlongTheLeftString() {
		assertEquals("a1b2c", AdManager.zip("abc", "12"));
		assertEquals("a1b2", AdManager.zip("ab", "123"));
		// Interleaving follows the left string, so a leftover right character is dropped and a
		// leftover left one is kept.
		assertTrue(new AdManager(null).canShowRewardedAd());
	}
}
