// Stand-in for libgame, the game's native library, which is not rebuilt here: a Robolectric
// shadow of funnyfists that takes the five native notify* calls and records each one with its
// arguments, in the order they come (Bluetooth threads call too), for the start and the tests
// to read.
package org.brarira.funnyfists;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(funnyfists.class)
public class ShadowLibgame extends ShadowActivity {

	public final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	@Implementation
	protected int notifyImageAcquired(int result) {
		calls.add("acquired " + result);
		return 0;
	}

	@Implementation
	protected int notifyImageProcessed(int result) {
		calls.add("processed " + result);
		return 0;
	}

	@Implementation
	protected int notifyBluetoothEnabled(int result) {
		calls.add("bluetooth " + result);
		return 0;
	}

	@Implementation
	protected int notifyConnectSucceeded(String deviceName) {
		calls.add("connected " + deviceName);
		return 0;
	}

	@Implementation
	protected int notifyRemoteTouchPos(float x, float y) {
		calls.add("touch " + x + " " + y);
		return 0;
	}
}
