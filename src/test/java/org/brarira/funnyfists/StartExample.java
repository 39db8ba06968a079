/*
 * Runs one pass of making a fighter from a gallery photo and prints each step rather than
 * asserting. It prints a localized string, a new working folder and the pick result. It then
 * prints the queued notify calls and the size of resized.png. processPhoto runs only when the pick
 * reports "acquired 1".
 */
package org.brarira.funnyfists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The start: Robolectric launches funnyfists as Android would, and this does libgame's part for
 * one pass of making a fighter from a gallery photo. Run it with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void onePass() throws Exception {
		funnyfists activity = Robolectric.setupActivity(funnyfists.class);
		ShadowLibgame libgame = Shadow.extract(activity);

		System.out.println("photoselection: " + activity.getLocalizedString("photoselection"));
		System.out.println("createWorkingFolder fighters: " + activity.createWorkingFolder("fighters"));

		activity.findPhoto();
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		// 2048x1536 has a long side above 1024. With the scaling PhotoTest checks, 1536*1024/2048
		// = 768, which gives 1024x768.
		Bitmap bitmap = Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		System.out.println("gallery answers with " + photo.getName() + ": 2048x1536");
		// Answers the pending gallery request with the photo, as the picker would.
		libgame.receiveResult(libgame.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));

		// Waits up to five seconds and gets null if nothing came, in which case processing is
		// skipped.
		String acquired = libgame.calls.poll(5, TimeUnit.SECONDS);
		System.out.println(acquired);
		if ("acquired 1".equals(acquired)) {
			activity.processPhoto();
		}
		// Iterating the queue prints the remaining calls without removing them.
		for (String call : libgame.calls) {
			System.out.println(call);
		}
		// Reads from the files folder, which is the same place the activity writes resized.png.
		Bitmap resized = BitmapFactory.decodeFile(Cocos2dxHelper.getCocos2dxWritablePath() + "/resized.png");
		System.out.println("resized.png: " + resized.getWidth() + "x" + resized.getHeight());
	}
}
