/*
 * Checks DeamonService end to end under Robolectric. Once the service is started on mounted
 * storage that holds engine data, it calls nativeRun with the game root. StartPlatform and
 * StartGame open XLaunch and XGame in a new task, passing the given string as the LaunchMode or
 * Params extra. Destroying the service then exits the process with status 0.
 */
package com.app.xjiajia;

import static com.app.xjiajia.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DeamonServiceTest {

	@Test
	public void daemonRunsTheEngineAndStartsWhatItAsks() throws Exception {
		File root = mount(true);
		ServiceController<DeamonService> controller = Robolectric.buildService(DeamonService.class).create().startCommand(0, 1);
		// nativeRun is made from another thread, so the test polls the engine log for up to about
		// five seconds (50 tries of 100 ms) before asserting.
		awaitEngineCall("nativeRun");
		assertEquals(List.of("nativeRun(" + root + ")"), engine());

		DeamonService service = controller.get();
		service.StartPlatform("Lobby x3 Lobby.map");
		Intent launcher = shadowOf(service).getNextStartedActivity();
		assertEquals(XLaunch.class.getName(), launcher.getComponent().getClassName());
		assertEquals("Lobby x3 Lobby.map", launcher.getStringExtra("LaunchMode"));
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		service.StartGame("A8 0 A8.map");
		Intent game = shadowOf(service).getNextStartedActivity();
		assertEquals(XGame.class.getName(), game.getComponent().getClassName());
		assertEquals("A8 0 A8.map", game.getStringExtra("Params"));

		assertEquals(Integer.valueOf(0), exitStatus(controller::destroy));
	}
}
