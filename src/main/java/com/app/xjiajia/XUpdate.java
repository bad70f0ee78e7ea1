package com.app.xjiajia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Carries out the engine's updates: the space check, the APK install and the file copies. */
public class XUpdate {

	private static final String TAG = "XUpdate";

	private Context mContext;

	/** The update folder. */
	public String savePath;

	public XUpdate(Context context) {
		mContext = context;
	}

	/** False only when the storage of gamePath has less room than the files waiting in updatePath. */
	public boolean checkVersion(String updatePath, String gamePath) {
		File updateDir = new File(updatePath);
		if (!updateDir.exists())
			updateDir.mkdirs();
		return new File(gamePath).getUsableSpace() >= sizeOf(updateDir);
	}

	public void installApk(String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath, name)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/** Copies the tree at oldPath onto newPath, replacing the files that are there. */
	public void copyFolder(String oldPath, String newPath) {
		File from = new File(oldPath);
		File to = new File(newPath);
		try {
			if (from.isDirectory()) {
				to.mkdirs();
				for (String name : from.list())
					copyFolder(new File(from, name).getPath(), new File(to, name).getPath());
			} else {
				to.getParentFile().mkdirs();
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			Log.e(TAG, "can't copy " + from + " to " + to, e);
		}
	}

	/** Deletes the file, or the folder with all it holds, at path. */
	public void deleteFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteFile(child.getPath());
		file.delete();
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += sizeOf(child);
		return size;
	}
}
