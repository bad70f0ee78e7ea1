/*
 * Static helpers for the display size, the two text files kept under <storage>/jiajia/UserData,
 * the device's identifiers and key translation. Both file helpers build their path through
 * userDataFile and write through writeFile, which creates missing folders first and only logs a
 * failed write. The identity getters return an empty string instead of null when the platform
 * gives nothing.
 */
package com.app.xjiajia;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/** Static helpers: the game's folder, the files the engine reads, the device's identity and keys. */
public class XUtility {

	private static final String TAG = "XUtility";

	/** The game's folder on the storage. */
	public static final String GamePathRoot = "jiajia";

	/**
	 * Fills a fresh DisplayMetrics from the default display of the window service, so the sizes
	 * are those of the whole display.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** Writes a DeviceConfig.xml naming this device's model when there is none. */
	public static void checkDeviceConfigXML(String sdCardPath) {
		// An existing DeviceConfig.xml is never overwritten, so edits to it survive later starts;
		// only a missing file gets the generated one, with Build.MODEL as its model attribute.
		File file = userDataFile(sdCardPath, "DeviceConfig.xml");
		if (!file.exists())
			writeFile(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DeviceConfig model=\""
					+ android.os.Build.MODEL + "\" />\n");
	}

	/** Writes the system's language into Language.txt for the engine. */
	public static void UpdateLanguageFile(String sdCardPath) {
		// Unlike the device config, Language.txt is rewritten on every call, so it follows the
		// current default locale; a French locale, for example, writes just "fr" with no newline.
		writeFile(userDataFile(sdCardPath, "Language.txt"), Locale.getDefault().getLanguage());
	}

	public static String getAndroidId(Context context) {
		// Settings.Secure can return null here, and null becomes an empty string so callers can
		// concatenate the result.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddr(Context context) {
		// Any step can yield null (no Wi-Fi service, no connection info, no address), and each of
		// these ends in an empty string instead of an exception.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getEthMacAddress() {
		// Only the first line of the sysfs entry for eth0 is read; a missing interface, an
		// unreadable file or an empty file all give an empty string.
		try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
			String mac = reader.readLine();
			return mac == null ? "" : mac;
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Delegates to the key map filled by XSystemInfo.loadXMLSetting, so an unmapped key, or any
	 * key before the map is loaded, gives -1.
	 */
	public static int getKeyCodeByKeyEvent(XSystemInfo info, int keyCode) {
		return info.getEngineKeyCode(keyCode);
	}

	private static File userDataFile(String sdCardPath, String name) {
		// With sdCardPath "/sdcard" this gives /sdcard/jiajia/UserData/<name>; the parts are
		// joined by plain concatenation.
		return new File(sdCardPath + File.separator + GamePathRoot + File.separator + "UserData", name);
	}

	private static void writeFile(File file, String text) {
		// The folders are created first because FileWriter fails when the parent folder is
		// missing.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		} catch (IOException e) {
			// Write failures are only logged, so callers get no signal that the file is absent or
			// partial.
			Log.e(TAG, "can't write " + file, e);
		}
	}
}
