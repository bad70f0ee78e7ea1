package com.app.xjiajia;

import android.app.Activity;

/**
 * Hooks for the TV box's own remote control: its cursor, its air-mouse mode and its default mode.
 * A stock Android device has no API for them, so here they do nothing.
 */
public class XSpecialSetting {
	public static void displayCursor(Activity context, boolean bShow) {
	}

	public static void setDefaultMode(Activity context) {
	}

	public static void setRcSensorAirMouse(Activity context) {
	}
}
