/*
 * Checks, under Robolectric's shadowed Android environment, that XSystemInfo returns an external
 * storage path only while storage is mounted and its folder exists, and that it re-reads this
 * state on each call.
 */
package com.app.xjiajia;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSystemInfoTest {

	@Test
	public void storagePathIsAMountedWritableFolder() throws Exception {
		XSystemInfo info = new XSystemInfo();
		info.loadXMLSetting(RuntimeEnvironment.getApplication().getResources());
		// Storage has not been marked mounted yet, so no path is expected.
		assertNull(info.getExternalStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), info.getExternalStoragePath());
		File missing = new File(Environment.getExternalStorageDirectory(), "missing");
		// Storage stays mounted but now points at a folder that was never created, so the path
		// must be null again.
		ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
		assertNull(info.getExternalStoragePath());
	}
}
