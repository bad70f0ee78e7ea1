package com.app.xjiajia;

import android.app.Activity;

public class XRemoteController {
	public static void displayCursor(Activity context, boolean bShow) {
	}
}
