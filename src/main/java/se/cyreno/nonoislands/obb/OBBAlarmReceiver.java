package se.cyreno.nonoislands.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for expansion file alarms; it intentionally does nothing.
 */
public class OBBAlarmReceiver extends BroadcastReceiver {

    /**
     * Empty body, so receiving this alarm starts no download or file check.
     */
    @Override
    public void onReceive(Context context, Intent intent) { }
}
