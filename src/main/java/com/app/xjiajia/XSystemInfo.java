package com.app.xjiajia;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The settings of res/xml/systeminfo.xml that the activities and the daemon load and hand to the
 * engine: the storage folder, the 16:9 render height and the key map.
 */
public class XSystemInfo {

	private static final String TAG = "XSystemInfo";

	private String mStoragePath = "";
	private int mResolutionState = 0;
	private final SparseIntArray mKeyMap = new SparseIntArray();

	public void loadXMLSetting(Resources res) {
		mKeyMap.clear();
		XmlResourceParser parser = res.getXml(R.xml.systeminfo);
		try {
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlResourceParser.START_TAG)
					continue;
				if (parser.getName().equals("systeminfo")) {
					mStoragePath = parser.getAttributeValue(null, "storage");
					mResolutionState = parser.getAttributeIntValue(null, "resolution", 0);
				} else if (parser.getName().equals("key")) {
					mKeyMap.put(parser.getAttributeIntValue(null, "android", -1),
							parser.getAttributeIntValue(null, "engine", -1));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(TAG, "systeminfo.xml can't be read", e);
		} finally {
			parser.close();
		}
	}

	/** The storage folder when it is a writable folder, else null. */
	public String getExternalStoragePath() {
		String path = mStoragePath;
		if (path == null || path.length() == 0) {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				return null;
			path = Environment.getExternalStorageDirectory().getPath();
		}
		File dir = new File(path);
		return (dir.isDirectory() && dir.canWrite()) ? dir.getPath() : null;
	}

	public int getResolutionState() {
		return mResolutionState;
	}

	public void setResolutionState(int state) {
		mResolutionState = state;
	}

	/** The engine's code for an Android key code, -1 when the key map has none. */
	public int getEngineKeyCode(int keyCode) {
		return mKeyMap.get(keyCode, -1);
	}
}
