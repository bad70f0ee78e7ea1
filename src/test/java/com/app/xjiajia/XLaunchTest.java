/*
 * Exercises XLaunch under Robolectric through its start-up branches (storage not writable, no
 * data, a zip found, full data) and its renderer start. It also covers input routing, the
 * lifecycle, the options menu, the phone-controller and update hooks, and the Bluetooth result.
 * Most tests mount storage through Host and compare the ordered engine log, so each expected list
 * holds every engine call made in that test.
 */
package com.app.xjiajia;

import static com.app.xjiajia.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XLaunchTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * A null extra launches with no extras, which is the case that falls back to the default
	 * launch mode; the idle runs whatever setup posted to the main looper.
	 */
	private ActivityController<XLaunch> launch(String extra, String value) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, XLaunch.class);
		if (extra != null)
			intent.putExtra(extra, value);
		ActivityController<XLaunch> controller = Robolectric.buildActivity(XLaunch.class, intent).setup();
		idle();
		return controller;
	}

	/**
	 * mount(true) also writes GamesData/Engine/Engine.xup, the only difference from the
	 * mount(false) tests that end at the data-not-found alert.
	 */
	private XLaunch launchWithData() throws Exception {
		mount(true);
		return launch(null, null).get();
	}

	private static DemoRenderer renderer(Activity activity) {
		return ((DemoGLSurfaceView) content(activity)).mRenderer;
	}

	private static String root() {
		// Storage path plus GamePathRoot, the root the tests expect in nativeInit; with storage
		// /sdcard it gives /sdcard/jiajia.
		return XLaunch.mSystemInfo.getExternalStoragePath() + File.separator + XUtility.GamePathRoot;
	}

	@Test
	public void noWritableStorageShowsNotWriteableAndEnds() {
		XLaunch activity = launch(null, null).get();
		AlertDialog dialog = shownAlert();
		assertEquals(activity.getString(R.string.notwriteabletitle), title(dialog));
		assertNull(shadowOf(activity).getNextStartedService());
		clickButton(dialog);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noGameDataDownloadsThenExtracts() throws Exception {
		File root = mount(false);
		XLaunch activity = launch(null, null).get();
		AlertDialog notFound = shownAlert();
		assertEquals(activity.getString(R.string.datanotfoundtitle), title(notFound));
		// The message ends with the storage folder, the parent of the game root, not with the game
		// root itself.
		assertTrue(message(notFound).endsWith(root.getParent()));

		// Confirming starts the download: the GL view is installed and the progress dialog shows
		// before any progress arrives.
		clickButton(notFound);
		assertTrue(content(activity) instanceof DemoGLSurfaceView);
		ProgressDialog download = activity.dialogDownloadData;
		assertTrue(download.isShowing());
		// TOTALDOWNLOADSIZE sets the bar's maximum and PROGRESS its position, giving 120 of 500
		// here.
		activity.GameDataDownloadState("TOTALDOWNLOADSIZE", 500);
		activity.GameDataDownloadState("PROGRESS", 120);
		assertEquals(500, download.getMax());
		assertEquals(120, download.getProgress());

		// Download Finish replaces the download dialog with the extraction one; the idle lets
		// posted UI work run before the dialogs are checked.
		activity.GameDataDownloadState("Download Finish", 0);
		idle();
		assertFalse(download.isShowing());
		assertTrue(activity.dialogExtractZip.isShowing());
		activity.GameDataDownloadState("Extracted", 0);
		idle();
		assertFalse(activity.dialogExtractZip.isShowing());
		AlertDialog extracted = shownAlert();
		assertEquals(activity.getString(R.string.extractedtitle), title(extracted));
		// After extraction the user confirms the alert and the activity finishes instead of going
		// on to the game.
		clickButton(extracted);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zipFoundExtracts() throws Exception {
		// A zip of this name at the game root, with no Engine.xup, brings up the zip-found alert
		// instead of data-not-found, and confirming it starts extraction straight away.
		write(new File(mount(false), "jiajia_sports_20120808.zip"), "zip");
		XLaunch activity = launch(null, null).get();
		AlertDialog zipFound = shownAlert();
		assertEquals(activity.getString(R.string.zipfoundtitle), title(zipFound));
		clickButton(zipFound);
		assertTrue(content(activity) instanceof DemoGLSurfaceView);
		assertTrue(activity.dialogExtractZip.isShowing());
	}

	@Test
	public void gameDataStartsDaemonAndGlView() throws Exception {
		// With data present no alert shows; the daemon's GameDataPath extra carries the storage
		// folder, not the game root, and both UserData files are written.
		XLaunch activity = launchWithData();
		assertTrue(content(activity) instanceof DemoGLSurfaceView);
		assertTrue(new File(root(), "UserData/DeviceConfig.xml").exists());
		assertTrue(new File(root(), "UserData/Language.txt").exists());
		Intent daemon = shadowOf(activity).getNextStartedService();
		assertEquals(DeamonService.class.getName(), daemon.getComponent().getClassName());
		assertEquals(XLaunch.mSystemInfo.getExternalStoragePath(), daemon.getStringExtra("GameDataPath"));
		assertNull(shownAlert());
	}

	@Test
	public void daemonRestartsOnlyForTheLobby() throws Exception {
		mount(true);
		// A lobby launch mode, here in lower case, starts the daemon again, while a game's launch
		// mode starts none.
		assertNotNull(shadowOf(launch("LaunchMode", "lobby X3 lobby.map").get()).getNextStartedService());
		assertNull(shadowOf(launch("LaunchMode", "Olympic 0 Olympic.map").get()).getNextStartedService());
	}

	@Test
	public void tooLittleRoomForUpdatesShowsNotEnoughSpace() throws Exception {
		File update = new File(mount(true), "UserData/Update/big.bin");
		update.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(update, "rw")) {
			// setLength extends the file past the storage's usable space by 1 GiB without writing
			// its bytes, so the Update folder's summed size exceeds the room that
			// XUpdate.checkVersion compares it with.
			file.setLength(update.getParentFile().getUsableSpace() + (1L << 30));
		}
		launch(null, null);
		idleUntilDialog("Error");
		assertEquals("There is not enough space!", message(shownAlert()));
		update.delete();
	}

	@Test
	public void rendererStartsTheEngineOnceAndRenders() throws Exception {
		XLaunch activity = launchWithData();
		DemoRenderer renderer = renderer(activity);
		// The first resize also starts the engine (system info, then init with the lobby default),
		// and the second only resizes; each resize also passes the display's pixel size, and five
		// calls in total show that init ran once.
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onSurfaceChanged(null, 1920, 1080);
		renderer.onDrawFrame(null);
		List<String> engine = engine();
		int w = XUtility.getDisplayMetrics(activity).widthPixels, h = XUtility.getDisplayMetrics(activity).heightPixels;
		assertEquals("nativeResize(1280, 720, " + w + ", " + h + ")", engine.get(0));
		assertTrue(engine.get(1).startsWith("nativeSetSystemInfo("));
		assertEquals("nativeInit(Lobby 0 Lobby.map, " + root() + ", " + activity.mDeviceIndentiy + ", "
				+ activity.getFilesDir() + ")", engine.get(2));
		assertEquals("nativeResize(1920, 1080, " + w + ", " + h + ")", engine.get(3));
		assertEquals("nativeRender()", engine.get(4));
		assertEquals(5, engine.size());
		// The render height is taken from the display's height in pixels, not from the surface
		// sizes passed to onSurfaceChanged.
		assertEquals(h, XLaunch.mSystemInfo.getResolutionState());
	}

	@Test
	public void launchModeComesFromTheExtrasElseTheLobby() throws Exception {
		mount(true);
		String[][] cases = {
				{ "LaunchMode", "Lobby x3 Lobby.map", "Lobby x3 Lobby.map" },
				{ "launchParams", "A8 0 A8.map", "A8 0 A8.map" },
				{ null, null, "Lobby 0 Lobby.map" } };
		// Each case launches afresh, and the newest engine call after the resize must be
		// nativeInit; either extra is passed through unchanged, and with neither the default Lobby
		// 0 Lobby.map is used.
		for (String[] c : cases) {
			renderer(launch(c[0], c[1]).get()).onSurfaceChanged(null, 640, 360);
			List<String> engine = engine();
			assertTrue(engine.get(engine.size() - 1).startsWith("nativeInit(" + c[2] + ", "));
		}
	}

	@Test
	public void touchReachesTheEngine() throws Exception {
		XLaunch activity = launchWithData();
		// ACTION_DOWN is 0, so the engine sees (0, 10, 20).
		content(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		assertEquals(List.of("nativeTouchEvent(0, 10, 20)"), engine());
	}

	private static KeyEvent key(int action, int code) {
		return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
	}

	@Test
	public void mappedKeysGoToTheEngineOthersTakeTheDefaultPath() throws Exception {
		XLaunch activity = launchWithData();
		// A key in the key map returns true and is forwarded on both down and up; APP_SWITCH
		// returns false but still reaches the engine; an unmapped key such as A returns false and
		// sends nothing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_APP_SWITCH, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		// MENU goes through the decor view so the default handling runs; it sends nothing to the
		// engine but adds one window, counted through WindowManagerGlobal.
		activity.getWindow().getDecorView().dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getDecorView().dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(List.of("nativeKeyDown(20)", "nativeKeyUp(20)", "nativeKeyDown(187)"), engine());
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
	}

	@Test
	public void keysBeforeTheStartCompletedStayOffTheEngine() throws Exception {
		mount(false);
		XLaunch activity = launch(null, null).get();
		// With no game data the start stops at the data-not-found alert, and even mapped keys then
		// produce no engine calls.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(List.of(), engine());
	}

	@Test
	public void lifecycleDrivesSensorAudioAndEngine() throws Exception {
		mount(true);
		// The accelerometer must be added before launch, because the listener count is checked
		// right after setup.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<XLaunch> controller = launch(null, null);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		// Pausing unregisters the sensor listener, stops the engine and finishes the activity; the
		// event's values show up in the log as 1, 2, 3.
		controller.pause();
		assertEquals(List.of("nativeOnSensorChanged(1, 2, 3)", "nativeStop()"), engine());
		assertEquals(0, shadowOf(sensors).getListeners().size());
		assertTrue(controller.get().isFinishing());
		// Stopping after the pause ends the process with status 0, which exitStatus catches
		// instead of letting it end the test JVM.
		assertEquals(Integer.valueOf(0), exitStatus(controller::stop));
	}

	@Test
	public void optionsMenuShowsStatsStartsGamesAndQuits() throws Exception {
		XLaunch activity = launchWithData();
		// Takes the daemon start recorded at launch off the started-service queue.
		shadowOf(activity).getNextStartedService();
		String[][] games = { { "Olympic", "Olympic 0 Olympic.map" }, { "Tooncountry", "Tooncountry 0 tooncountry.map" },
				{ "A8", "A8 0 A8.map" } };
		for (String[] game : games) {
			// Menu ids are looked up by resource name, each equal to the game's name in the table,
			// and each click starts XGame with that game's Params.
			assertTrue(shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(game[0], "id", activity.getPackageName())));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(XGame.class.getName(), started.getComponent().getClassName());
			assertEquals(game[1], started.getStringExtra("Params"));
		}
		shadowOf(activity).clickMenuItem(R.id.MiniStats);
		// Quit exits with status 0, and because nothing runs after the exit, the JiaJiaQuit
		// broadcast, the DeamonService stop and nativeStop all happen before it.
		assertEquals(Integer.valueOf(0), exitStatus(() -> shadowOf(activity).clickMenuItem(R.id.quitgame)));
		assertEquals("JiaJiaQuit", shadowOf(activity).getBroadcastIntents().get(0).getAction());
		assertEquals(DeamonService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(List.of("nativeShowMiniStats()", "nativeStop()"), engine());
	}

	@Test
	public void phoneControllerReachesTheEngine() throws Exception {
		XLaunch activity = launchWithData();
		// Before the controller package is installed the check reports state 0, and reading its
		// info sends nothing to the engine.
		activity.JavaCheckControllerService();
		activity.JavaGetControllerServiceInfo();
		PackageInfo controller = new PackageInfo();
		controller.packageName = "com.app.controllerservice";
		controller.applicationInfo = new ApplicationInfo();
		controller.applicationInfo.packageName = controller.packageName;
		controller.applicationInfo.dataDir = app.getDir("controllerservice", 0).getPath();
		shadowOf(app.getPackageManager()).installPackage(controller);
		activity.JavaCheckControllerService();
		// Stored through the controller package's own context under myclover, so that the next
		// info read finds phone-one; that read sends the stored address and then an empty one.
		activity.createPackageContext("com.app.controllerservice", 0).getSharedPreferences("myclover", Context.MODE_PRIVATE)
				.edit().putString("mobileIp1", "phone-one").commit();
		activity.JavaGetControllerServiceInfo();
		// Connect reports the phone with 1 and disconnect with 0; the single idle delivers both
		// broadcasts in order.
		app.sendBroadcast(new Intent("jiajiaphoneconnect").putExtra("phoneIp", "phone-two"));
		app.sendBroadcast(new Intent("jiajiaphonedisconnect").putExtra("phoneIp", "phone-two"));
		idle();
		readControllerPacket(activity);
		assertEquals(List.of("nativeGetControllerServiceInfo(CheckService, 0)", "nativeGetControllerServiceInfo(CheckService, 1)",
				"nativeGetControllerServiceInfo(phone-one, 1)", "nativeGetControllerServiceInfo(, 1)",
				"nativeGetControllerServiceInfo(phone-two, 1)", "nativeGetControllerServiceInfo(phone-two, 0)",
				"nativeBluetoothPhoneMessage(3, 0, 0, 0, 0, -61, -87, 0)"), engine());
	}

	@Test
	public void engineUpdatesInstallCopyAndDelete() throws Exception {
		XLaunch activity = launchWithData();
		File update = new File(root(), "UserData/Update");
		// The name is resolved inside UserData/Update of the game root, and the system is asked to
		// view it as an APK.
		activity.StartInstallUpdate("game.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(update, "game.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		write(new File(update, "Scripts/main.lua"), "new");
		write(new File(update, "Scripts/ui/menu.lua"), "menu");
		write(new File(root(), "Scripts/main.lua"), "old");
		write(new File(root(), "Scripts/keep.lua"), "keep");
		// Copying Scripts merges the update's Scripts into the root's: same-named files are
		// replaced, new subfolders are created, and files only in the target, such as keep.lua,
		// remain.
		activity.JavaCopyFilePath("Scripts");
		assertEquals("new", read(new File(root(), "Scripts/main.lua")));
		assertEquals("menu", read(new File(root(), "Scripts/ui/menu.lua")));
		assertEquals("keep", read(new File(root(), "Scripts/keep.lua")));

		// Deletes the given folder recursively but leaves its parent Update folder in place.
		activity.JavaDeleteFilePath(new File(update, "Scripts").getPath());
		assertFalse(new File(update, "Scripts").exists());
		assertTrue(update.exists());
	}

	private static String read(File file) throws Exception {
		return java.nio.file.Files.readString(file.toPath());
	}

	@Test
	public void refusedBluetoothLeavesAndSearchIsSwallowed() throws Exception {
		XLaunch activity = launchWithData();
		// Search returns true, so the default search handling does not run.
		assertTrue(activity.onSearchRequested());
		// Request code 2 with RESULT_CANCELED is handled as a refused Bluetooth enable: a toast
		// explains it and the activity finishes.
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
