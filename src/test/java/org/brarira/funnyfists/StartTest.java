/*
 * Checks that a launched activity is the one returned by getActivityInstance and that it requests
 * sensor landscape orientation.
 */
package org.brarira.funnyfists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchSetsInstanceAndSensorLandscape() {
		funnyfists activity = Robolectric.setupActivity(funnyfists.class);
		// assertSame requires the very same object.
		assertSame(activity, funnyfists.getActivityInstance());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}
}
