/*
 * Nothing here is asserted: the run only reports. The launch intent matches the one a home-screen
 * launcher sends. A service start that XLaunch records is replayed by hand, because Robolectric
 * only queues the intent. The screen report reads whatever is showing once the main looper is
 * idle.
 */
package com.app.xjiajia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the Android host's part for one launch of XLaunch and prints what the screen
 * shows and what reached the engine. Run as `mvn -B -q test -Dtest=Start`, with -Dstorage=DIR to
 * copy DIR onto the device's storage first and -DlaunchMode=MODE for the LaunchMode extra.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		File root = Host.mount(false);
		String storage = System.getProperty("storage");
		// The tree is copied onto the storage folder itself, the parent of the game root, so
		// DIR/jiajia/GamesData/... lands at <storage>/jiajia/GamesData/....
		if (storage != null && !storage.isEmpty())
			copyTree(Path.of(storage), root.getParentFile().toPath());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), XLaunch.class);
		String launchMode = System.getProperty("launchMode");
		if (launchMode != null && !launchMode.isEmpty())
			launch.putExtra("LaunchMode", launchMode);
		// setup() runs create, start and resume; idling afterwards lets anything posted to the
		// main looper run before the screen is read.
		XLaunch activity = Robolectric.buildActivity(XLaunch.class, launch).setup().get();
		Host.idle();

		// Null means XLaunch asked for no service, and then the engine log holds only what the
		// activity itself sent.
		Intent daemon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (daemon != null) {
			Robolectric.buildService(DeamonService.class, daemon).create().startCommand(0, 1);
			Host.awaitEngineCall("nativeRun");
		}

		View content = Host.content(activity);
		// Robolectric creates no real GL surface, so the renderer callbacks are called directly,
		// with the display's pixel size and a null GL object, to get one resize and one frame.
		if (content instanceof DemoGLSurfaceView) {
			DisplayMetrics dm = XUtility.getDisplayMetrics(activity);
			DemoRenderer renderer = ((DemoGLSurfaceView) content).mRenderer;
			renderer.onSurfaceChanged(null, dm.widthPixels, dm.heightPixels);
			renderer.onDrawFrame(null);
		}

		// A showing alert is reported instead of the GL view behind it.
		AlertDialog dialog = Host.shownAlert();
		if (dialog != null)
			System.out.println("Screen: dialog \"" + Host.title(dialog) + "\": " + Host.message(dialog));
		else if (content instanceof DemoGLSurfaceView)
			System.out.println("Screen: the GL view");
		Host.engine().forEach(line -> System.out.println("Engine: " + line));
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Resolving the relative path as a string keeps this working when the source and
				// the device storage use different file-system providers; Files.walk yields a
				// folder before its contents, so each folder exists before its files are copied.
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
