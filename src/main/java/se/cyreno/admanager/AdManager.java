/*
 * Hosts rewarded-ad hooks that report every ad as available while their play and lifecycle methods
 * do nothing. It also has two static string helpers: zip interleaves two strings, and decode
 * Base64-decodes a value and XORs the bytes with a repeating key.
 */
package se.cyreno.admanager;

import android.app.Activity;
import android.util.Base64;

public class AdManager {
  private Activity activity;
  private static final boolean ENABLE_UNITY = true;

  private final String VUNGLE_KEY_LEFT = "RJVVAUVQQYFFUJRB";
  private final String VUNGLE_KEY_RIGHT = "kFEHVQEQ0EEd0VEM";
  private final String UNITY_KEY_LEFT = "QRUR";
  private final String UNITY_KEY_RIGHT = "kG0K";
  private final String SUPER_SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

  private final String METHOD_VUNGLE_LEFT = "GsE=";
  private final String METHOD_VUNGLE_RIGHT = "hZQ=";
  private final String METHOD_UNITY_LEFT = "GsEsCoA=";
  private final String METHOD_UNITY_RIGHT = "hZRSQIA=";

  public AdManager(Activity activity) {
    this.activity = activity;
  }

  public boolean canShowRewardedAd() {
    return true;
  }
  public void playRewardedAd() {
  }
  public void onPause() {
  }
  public void onResume() {
  }
  public void onDestroy() {
  }

  private native void onAdCompleted(boolean success);

  // Base64-decodes the value and XORs it with the repeating key
  public static String decode(String valueStr, String keyStr) {
    // An empty key throws, because i % 0 divides by zero.
    byte[] value = Base64.decode(valueStr, Base64.DEFAULT);
    byte[] result = new byte[value.length];

    for (int i = 0; i < value.length; ++i)
      result[i] = (byte)(value[i] ^ keyStr.charAt(i % keyStr.length()));

    // The bytes are turned back into text with the platform's default charset.
    return new String(result);
  }

  // Interleaves the characters of both strings
  public static String zip(String left, String right) {
    StringBuilder resultBuilder = new StringBuilder(left.length() + right.length());
    // The loop runs over left only, so extra chars in right are dropped, e.g. zip("abc", "12") is
    // "a1b2c" and zip("a", "123") is "a1".
    for (int i = 0; i < left.length(); ++i) {
      resultBuilder.append(left.charAt(i));

      if (i < right.length()) {
        resultBuilder.append(right.charAt(i));
      }
    }

    return resultBuilder.toString();
  }
}
