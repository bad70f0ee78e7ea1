/*
 * Drives XGame under Robolectric with a Params extra and checks the results through the ordered
 * log of engine calls. The tests cover the storage error loop, a single engine start across
 * repeated resizes, the forwarding of touches, keys, phone broadcasts and controller packets, the
 * end of the activity on pause, and the options menu.
 */
package com.app.xjiajia;

import static com.app.xjiajia.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XGameTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Every test starts XGame here; idling after setup lets work posted during start-up run before
	 * the assertions.
	 */
	private ActivityController<XGame> launch(String params) {
		Intent intent = new Intent(app, XGame.class).putExtra("Params", params);
		ActivityController<XGame> controller = Robolectric.buildActivity(XGame.class, intent).setup();
		idle();
		return controller;
	}

	@Test
	public void noStorageRepeatsDataNotFoundUntilExit() throws Exception {
		XGame activity = launch("Olympic 0 Olympic.map").get();
		try {
			// Without mount() the storage is not mounted; the error dialog comes from one of the
			// activity's threads, so the test polls for it instead of reading it at once.
			idleUntilDialog("Error");
			assertEquals("Game's Data Not Found!", message(shownAlert()));
			// Dismissing the dialog without its button brings the same error back; only the
			// positive button finishes the activity.
			shownAlert().dismiss();
			idleUntilDialog("Error");
			assertEquals("Game's Data Not Found!", message(shownAlert()));
			clickButton(shownAlert());
			assertTrue(activity.isFinishing());
		} finally {
			activity.bThreadStoragePathCheck = true;
		}
	}

	@Test
	public void gameStartsTheEngineOnceWithItsParams() throws Exception {
		File root = mount(false);
		XGame activity = launch("Olympic 0 Olympic.map").get();
		// Launching XGame alone writes DeviceConfig.xml under the game root that mount returns.
		assertTrue(new File(root, "UserData/DeviceConfig.xml").exists());
		assertTrue(activity.mDeviceIndentiy.startsWith(XUtility.getAndroidId(activity)));
		GameRenderer renderer = ((GameGLSurfaceView) content(activity)).mRenderer;
		// Two resizes at the same size and one frame must give five calls: the first resize also
		// sends system info and init, and the second only resizes, which shows that init runs
		// once.
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onDrawFrame(null);
		List<String> engine = engine();
		assertTrue(engine.get(1).startsWith("nativeSetSystemInfo("));
		assertEquals("nativeInit(Olympic 0 Olympic.map, " + root + ", " + activity.mDeviceIndentiy + ", "
				+ activity.getFilesDir() + ")", engine.get(2));
		// Only the call names are compared; the substring up to '(' strips the arguments, so
		// "nativeRender()" becomes "nativeRender".
		assertEquals(List.of("nativeResize", "nativeSetSystemInfo", "nativeInit", "nativeResize", "nativeRender"),
				engine.stream().map(line -> line.substring(0, line.indexOf('('))).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void inputBroadcastsAndPauseReachTheEngine() throws Exception {
		mount(false);
		ActivityController<XGame> controller = launch("A8 0 A8.map");
		XGame activity = controller.get();
		// ACTION_UP at (3, 4) shows up in the log as nativeTouchEvent(1, 3, 4).
		content(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 3f, 4f, 0));
		// onKeyDown returns false for this key, yet the expected log shows the key still reaches
		// the engine.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_APP_SWITCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH)));
		// The receiver runs only after the idle; the connect broadcast passes the phone's address
		// with state 1.
		app.sendBroadcast(new Intent("jiajiaphoneconnect").putExtra("phoneIp", "phone-one"));
		idle();
		// The packet's signed tilt bytes, (byte) 0xC3 = -61 and (byte) 0xA9 = -87, appear
		// unchanged among the message arguments.
		readControllerPacket(activity);
		// Pausing stops the engine and also finishes XGame instead of leaving it in the
		// background.
		controller.pause();
		assertEquals(List.of("nativeTouchEvent(1, 3, 4)", "nativeKeyDown(187)", "nativeGetControllerServiceInfo(phone-one, 1)",
				"nativeBluetoothPhoneMessage(3, 0, 0, 0, 0, -61, -87, 0)", "nativeStop()"), engine());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuShowsStatsAndExitsTheGame() throws Exception {
		mount(false);
		XGame activity = launch("A8 0 A8.map").get();
		// Each menu item forwards one engine call; quitting here sends nativeExitGame and is not
		// run under exitStatus, unlike the quit item of XLaunch.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.MiniStats));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.quitgame));
		assertEquals(List.of("nativeShowMiniStats()", "nativeExitGame()"), engine());
	}
}
