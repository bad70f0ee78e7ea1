package com.app.xjiajia;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/** The link to the phone over a connected Bluetooth socket. */
public class BluetoothService {

	private static final String TAG = "BluetoothService";

	private final BluetoothSocket mSocket;

	public BluetoothService(BluetoothSocket socket) {
		mSocket = socket;
	}

	public void write(byte[] buffer) {
		try {
			mSocket.getOutputStream().write(buffer);
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
		}
	}
}
