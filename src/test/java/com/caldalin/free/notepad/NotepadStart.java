package com.caldalin.free.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, under Robolectric, which stands for the phone: the
 * manifest's launcher activity with the real NotesApplication and NotePadProvider. Prints what the
 * screen shows and writes a PNG of it (the path in -Dstart.png, else target/notepad-start.png).
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NotepadStart {

	/**
	 * This runs the class outside Maven's test phase. The exit code is 0 only when the test
	 * passed.
	 */
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(NotepadStart.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Robolectric leaves a thread running that would keep the JVM alive
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest. With none declared, launch is null and
		// the test fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View root = activity.getWindow().getDecorView();

		System.out.println(((TextView) activity.findViewById(R.id.application_bar_title)).getText());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Only rows laid out on the screen are children, so notes further down are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.note_title)).getText()
					+ "  " + ((TextView) row.findViewById(R.id.dt)).getText());
		}

		// The decor view's size comes from the w360dp-h640dp qualifiers. Native graphics mode
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/notepad-start.png"));
		// The absolute file always has a parent, so a bare file name in start.png also works.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
