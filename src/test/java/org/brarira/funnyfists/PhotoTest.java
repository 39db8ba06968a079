/*
 * Exercises the photo path: picking from the gallery or the camera, reported as "acquired n", then
 * processPhoto, which writes resized.png and reports "processed n". The tests expect the activity
 * to fill acquired.tmp on a pick and to remove it once processed, so they write image data there
 * directly to start processing. The result codes seen are 1 for success and -1 for cancel. A
 * missing camera file gives -2, an unreadable gallery uri gives -3, and undecodable data gives
 * "processed -1". Every request is answered through ShadowLibgame's pending result.
 */
package org.brarira.funnyfists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets Bitmap, BitmapFactory and ExifInterface work on real JPEG data, which
 * the size and rotation checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/** The media provider's part in the host: answers the scan of a file given as EXTRA_OUTPUT. */
	public static class MediaScanProvider extends ContentProvider {
		/**
		 * Ignores the method, arg and extras, so any call through this authority gets the same
		 * content uri back.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining operations do nothing, so only call gives a usable answer.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	funnyfists activity;
	ShadowLibgame libgame;
	File acquired;
	File resized;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(funnyfists.class);
		libgame = Shadow.extract(activity);
		// The fixed names the activity is expected to use for the picked photo and the processed
		// result.
		acquired = new File(activity.getFilesDir(), "acquired.tmp");
		resized = new File(activity.getFilesDir(), "resized.png");
	}

	/**
	 * Writes a solid blue JPEG of the given size to the cache folder, so its dimensions are known
	 * to the test.
	 */
	File writePhoto(String name, int width, int height) throws Exception {
		File photo = new File(activity.getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return photo;
	}

	/**
	 * Takes the pending request and delivers its result, so each call answers one earlier
	 * findPhoto or takePhoto.
	 */
	void answer(int resultCode, Intent data) {
		IntentForResult request = libgame.getNextStartedActivityForResult();
		libgame.receiveResult(request.intent, resultCode, data);
	}

	@Test
	public void galleryPhotoIsCopiedToAcquired() throws Exception {
		File photo = writePhoto("photo.jpg", 40, 30);
		activity.findPhoto();
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("acquired 1", libgame.calls.poll());
		// The acquired file must match byte for byte, so the gallery file is copied, not
		// re-encoded.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(acquired.toPath()));
	}

	@Test
	public void galleryCancelAndUnreadableUriAreReported() {
		activity.findPhoto();
		answer(Activity.RESULT_CANCELED, null);
		activity.findPhoto();
		// The uri names a file that was never written.
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg"))));
		// Results arrive in the order the requests were answered: the cancel first, then the
		// unreadable uri.
		assertEquals("acquired -1", libgame.calls.poll());
		assertEquals("acquired -3", libgame.calls.poll());
	}

	@Test
	public void cameraPhotoIsAcquired() throws Exception {
		// Registers the test provider under the media authority so the camera flow's call gets an
		// answer.
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		activity.takePhoto();
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		assertTrue(request.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The output file already exists once the request starts, before any camera result.
		assertTrue(acquired.exists());
		// Fills the file as a camera would. REPLACE_EXISTING is needed because the file already
		// exists.
		Files.copy(writePhoto("camera.jpg", 40, 30).toPath(), acquired.toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(Activity.RESULT_OK, null);
		assertEquals("acquired 1", libgame.calls.poll());
	}

	@Test
	public void cameraCancelAndMissingFileAreReported() {
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		activity.takePhoto();
		answer(Activity.RESULT_CANCELED, null);
		activity.takePhoto();
		// Removing the output file before a successful answer gives -2.
		acquired.delete();
		answer(Activity.RESULT_OK, null);
		assertEquals("acquired -1", libgame.calls.poll());
		assertEquals("acquired -2", libgame.calls.poll());
	}

	@Test
	public void processPhotoScalesLongSideDownTo1024() throws Exception {
		// For 3000x1500, the long side is scaled to 1024, so the short side becomes 1500*1024/3000
		// = 512.
		Files.copy(writePhoto("big.jpg", 3000, 1500).toPath(), acquired.toPath());
		activity.processPhoto();
		assertEquals("processed 1", libgame.calls.poll());
		Bitmap out = BitmapFactory.decodeFile(resized.getPath());
		assertEquals(1024, out.getWidth());
		assertEquals(512, out.getHeight());
		assertFalse(acquired.exists());
	}

	@Test
	public void processPhotoKeepsSmallSizeAndTurnsRotatedPhoto() throws Exception {
		// 300x200 is under 1024 on both sides, so the size is kept.
		Files.copy(writePhoto("small.jpg", 300, 200).toPath(), acquired.toPath());
		activity.processPhoto();
		Bitmap out = BitmapFactory.decodeFile(resized.getPath());
		assertEquals(300, out.getWidth());
		assertEquals(200, out.getHeight());

		Files.copy(writePhoto("turned.jpg", 300, 200).toPath(), acquired.toPath());
		ExifInterface exif = new ExifInterface(acquired.getPath());
		// Marks the same 300x200 photo as rotated 90 degrees, written back into the file.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		activity.processPhoto();
		out = BitmapFactory.decodeFile(resized.getPath());
		// Width and height swap to 200x300, so the rotation is applied to the pixels.
		assertEquals(200, out.getWidth());
		assertEquals(300, out.getHeight());
		// Each processPhoto call queues one "processed 1"; both are polled here.
		assertEquals("processed 1", libgame.calls.poll());
		assertEquals("processed 1", libgame.calls.poll());
	}

	@Test
	public void processPhotoRejectsDataThatDoesNotDecode() throws Exception {
		// Text bytes that no image decoder reads. acquired.tmp is still removed on this failure.
		Files.write(acquired.toPath(), "not a picture".getBytes());
		activity.processPhoto();
		assertEquals("processed -1", libgame.calls.poll());
		assertFalse(acquired.exists());
	}

	@Test
	public void checkCameraFollowsTheCameraFeature() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(activity.checkCamera(true));
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(activity.checkCamera(true));
		// The toast is posted to the main looper, so the looper is run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.requirescamera), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageCaptureBugIsKnownForListedDevicesOnly() {
		ShadowBuild.setBrand("generic");
		ShadowBuild.setProduct("sdk");
		ShadowBuild.setDevice("generic");
		assertTrue(activity.hasImageCaptureBug());
		// Changing only the device to "other" gives false, so the device name is part of the
		// match.
		ShadowBuild.setDevice("other");
		assertFalse(activity.hasImageCaptureBug());
	}
}
