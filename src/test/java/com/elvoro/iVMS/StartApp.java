package com.elvoro.iVMS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host the way a phone does: the manifest's launcher activity, then each
 * activity the app starts in turn. Prints the screen reached and its visible texts and saves a
 * PNG of it under target/screens/. Run with: mvn -B test -Dtest=StartApp
 * It starts twice: a first run (reaches the guide) and a later run (reaches live view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("== first start");
		run();
		System.out.println("== later start");
		run();
	}

	/**
	 * Follows the app from the launcher activity while each screen starts another within 5 s. The
	 * last activity started is the screen shown.
	 */
	private void run() throws Exception {
		Activity activity = TestApp.launch();
		System.out.println("started " + activity.getClass().getSimpleName());
		for (;;) {
			// Five seconds without a new start is taken as the app having stopped on a screen.
			Intent next = TestApp.waitForNext(activity, 5000);
			if (next == null) {
				break;
			}
			activity = TestApp.start(next);
			System.out.println("started " + activity.getClass().getSimpleName());
		}
		show(activity);
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// The decor view can still be 0 wide or high here. A bitmap needs at least 1x1, so each
		// side is at least 1.
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Named by activity class, so a later run that reaches the same screen overwrites its
		// picture.
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file.getPath());
	}

	private void printTexts(View view) {
		// A hidden view hides its whole subtree, so none of its children's texts are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
