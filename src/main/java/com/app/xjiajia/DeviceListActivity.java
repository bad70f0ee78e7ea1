package com.app.xjiajia;

import android.app.Activity;

/** The Bluetooth device list; onActivityResult reads the chosen device's address by this key. */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
