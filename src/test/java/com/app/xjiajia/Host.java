package com.app.xjiajia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests share of the Android host's part: storage, dialogs, the engine's log, exits. */
final class Host {

	/** Mounts the storage and returns the game root on it, with the engine's data when asked. */
	static File mount(boolean withGameData) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = new File(Environment.getExternalStorageDirectory(), XUtility.GamePathRoot);
		if (withGameData)
			write(new File(root, "GamesData/Engine/Engine.xup"), "xup");
		return root;
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		java.nio.file.Files.writeString(file.toPath(), text);
	}

	/** The calls that reached the engine stand-in, in order. */
	static List<String> engine() {
		return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Waits for the engine's call named name, made on a worker thread. */
	static void awaitEngineCall(String name) throws InterruptedException {
		for (int i = 0; i < 50 && engine().stream().noneMatch(line -> line.startsWith(name + "(")); i++)
			Thread.sleep(100);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until a dialog posted by one of the activity's threads shows. */
	static void idleUntilDialog(String title) throws InterruptedException {
		for (int i = 0; i < 50 && !(shownAlert() != null && title.equals(title(shownAlert()))); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** The latest dialog, when it is an alert that is showing. */
	static AlertDialog shownAlert() {
		return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				? (AlertDialog) ShadowDialog.getLatestDialog() : null;
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static void clickButton(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Hands the activity's Bluetooth handler a 19-byte controller packet whose tilt bytes are -61 and -87. */
	static void readControllerPacket(Activity activity) throws ReflectiveOperationException {
		byte[] packet = { '+', '+', 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xC3, (byte) 0xA9, 0, '\r', '\n' };
		Field handler = activity.getClass().getDeclaredField("mHandler");
		handler.setAccessible(true);
		((Handler) handler.get(activity)).obtainMessage(XGame.MESSAGE_READ, packet.length, -1, packet).sendToTarget();
		idle();
	}

	/** Runs action and returns the status it passed to System.exit, or null when it did not exit. */
	static Integer exitStatus(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			action.run();
			return null;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof Exit)
					return ((Exit) t).status;
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static final class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	private Host() {
	}
}
