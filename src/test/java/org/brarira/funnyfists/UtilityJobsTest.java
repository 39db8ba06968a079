/*
 * Covers the activity's helper jobs, one group per test: working files and folders, localized
 * strings, trimming, image sharing, Wi-Fi addresses, going home and dimming the navigation bar.
 * Each test starts from a freshly launched activity. writable is the files folder that relative
 * working paths are checked against.
 */
package org.brarira.funnyfists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityJobsTest {

	funnyfists activity;
	File writable;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(funnyfists.class);
		writable = activity.getFilesDir();
	}

	@Test
	public void createWorkingFolderMakesNestedFolderOnce() {
		// Makes nested folders in one call. A second call on the existing folder still returns
		// true.
		assertTrue(activity.createWorkingFolder("fighters/1"));
		assertTrue(new File(writable, "fighters/1").isDirectory());
		assertTrue(activity.createWorkingFolder("fighters/1"));
	}

	@Test
	public void workingFilesAreCopiedAndDeleted() throws Exception {
		File folder = new File(writable, "fighters/1/parts");
		folder.mkdirs();
		File face = new File(writable, "fighters/1/face.png");
		Files.write(face.toPath(), new byte[] {1, 2, 3, 4});
		File copy = new File(writable, "copy.png");

		// The copy takes full paths, while the delete calls take paths relative to the files
		// folder.
		assertTrue(activity.copyWorkingFile(face.getPath(), copy.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
		assertTrue(activity.deleteWorkingFile("copy.png"));
		assertFalse(copy.exists());
		// Removes the whole non-empty tree, including the parts folder and face.png.
		assertTrue(activity.deleteWorkingFolder("fighters"));
		assertFalse(new File(writable, "fighters").exists());
	}

	@Test
	public void localizedStringFallsBackToItsName() {
		// A known resource name gives its string, and an unknown name comes back unchanged.
		assertEquals(activity.getString(R.string.getready), activity.getLocalizedString("getready"));
		assertEquals("no_such_string", activity.getLocalizedString("no_such_string"));
	}

	@Test
	public void trimCharactersDropsTrailingCharacters() {
		// The spaces around the text and the two digits are dropped with no trailing space left.
		// An empty input stays empty.
		assertEquals("Fighter", activity.trimCharacters("  Fighter 12 ", 2));
		assertEquals("", activity.trimCharacters("", 2));
	}

	@Test
	public void shareImageCopiesToPicturesAndSends() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shared = new File(writable, "shared");
		shared.mkdirs();
		// The source sits in the shared subfolder, and shareImage is given only its name.
		Files.write(new File(shared, "fighter.jpg").toPath(), new byte[] {9, 8, 7});

		assertTrue(activity.shareImage("fighter.jpg"));
		// The copy lands in .nomedia under public Pictures, and the sent intent points to it by
		// file uri.
		File ext = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".nomedia/fighter.jpg");
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(ext.toPath()));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		assertEquals(Uri.fromFile(ext), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sharingNeedsMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted nothing is copied or started, and checkShare posts a toast.
		assertFalse(activity.shareImage("fighter.jpg"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.checkShare(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.requiressdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiAddressesComeFromDhcpLease() {
		DhcpInfo lease = new DhcpInfo();
		lease.ipAddress = 0x0f01000a; // 10.0.1.15, low byte first
		// In the same low-byte-first order, the bytes 0x0a, 0x00, 0x01 and 0x01 give 10.0.1.1.
		lease.gateway = 0x0101000a;
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(lease);
		assertEquals("10.0.1.15", activity.getLocalIPAddress());
		assertEquals("10.0.1.1", activity.getGatewayIPAddress());
	}

	@Test
	public void doFinishStartsHomeScreen() {
		assertTrue(activity.doFinish());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The mask checks only that NEW_TASK is set, whatever other flags are present.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void dimNavBarSetsLowProfile() {
		assertTrue(activity.dimNavBar());
		// The flag change is run on the main looper, so the looper is idled before the flags are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// The mask ignores any other visibility flags that are set.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, flags & View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
