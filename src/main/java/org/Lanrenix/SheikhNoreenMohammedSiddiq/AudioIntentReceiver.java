package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio-related intents; received broadcasts are currently ignored.
 */
public class AudioIntentReceiver extends BroadcastReceiver {

	/**
	 * Returns at once for every action, so receiving has no effect.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
