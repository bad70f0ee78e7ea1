/*
 * Runs the native daemon side of the app as a background Android service. onCreate loads settings
 * from the app's resources into a shared XSystemInfo, and onStart reads the external storage path
 * from it. onStart then starts a worker thread that loads the native libraries and blocks in
 * nativeRun on the game data directory. StartPlatform and StartGame open XLaunch or XGame with a
 * string extra, and onDestroy ends the whole process.
 */
package com.app.xjiajia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class DeamonService extends Service{

	/**
	 * Set in onStart before the worker starts, because run builds the nativeRun path from it.
	 */
	public static String sdCardPath = "";
	private static final boolean D = true;
	private static final String TAG = "X++Deamon";
	/**
	 * Static and shared, so loadXMLSetting in onCreate must run before onStart asks it for the
	 * storage path.
	 */
	public static XSystemInfo mSystemInfo = new XSystemInfo();
	
	private ServiceThread thread = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public void onCreate(){
		Log.e(TAG, "onCreate");
		mSystemInfo.loadXMLSetting(getResources());
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		// After the worker is interrupted, System.exit ends the whole process, so native code
		// still inside nativeRun stops with it.
		thread.interrupt();
		System.exit(0);
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		Log.e(TAG, "onStart");
		super.onStart(intent, startId);
		
		sdCardPath = mSystemInfo.getExternalStoragePath();
		
		Log.e(TAG, "=======" + sdCardPath);
		Log.e(TAG, "DeamonService Process:" + android.os.Process.myPid());
	
		// A new worker is made on each onStart, and its constructor loads the libraries on this
		// calling thread before run begins.
		thread = new ServiceThread(this);
		thread.start();
		
		
	}
	
	public void StartPlatform(String strParams){
		if(D) Log.e(TAG,"++ StartPlatform ++"+strParams);
		
		Intent intent = new Intent(this, XLaunch.class);
        intent.putExtra("LaunchMode", strParams);
        // A Service has no activity task of its own, so startActivity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		
	}
	
	public void StartGame(String strParams){
		if(D) Log.e(TAG,"++ StartGame ++"+strParams);
		
		Intent intent = new Intent(this, XGame.class);
        intent.putExtra("Params", strParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		
	}
	
	private class ServiceThread extends Thread{
		private DeamonService myService = null;
		ServiceThread(DeamonService service){
			myService = service;
			loadAllLibrary();
		}
		
		public void run(){
			if(D) Log.e(TAG,"++ Before Run ++");
			// Blocks this thread for as long as the native loop runs, passing a path such as
			// sdCardPath + "/" + GamePathRoot.
			myService.nativeRun(sdCardPath+File.separator+XUtility.GamePathRoot);
			if(D) Log.e(TAG,"++ After Run ++");
		}
		
		private void loadAllLibrary(){
			if(D) Log.e(TAG,"++ start loadLibrary ++");
			// Libraries load one at a time in this order; a missing one throws
			// UnsatisfiedLinkError out of the constructor, so onStart fails before the thread
			// starts.
			System.loadLibrary("ft2");
			System.loadLibrary("tinyxml");
			System.loadLibrary("minizip");
			System.loadLibrary("Engine");
			
			System.loadLibrary("gdk_core");
			System.loadLibrary("gdk_net");
			System.loadLibrary("utility");
			System.loadLibrary("gdk_common");
						
			System.loadLibrary("gdk_jiajia");
			System.loadLibrary("JiajiaDeamon");
			if(D) Log.e(TAG,"++ loadLibrary success ++");
		}
		
	}
	
	private native void nativeRun(String sdCardPath);
	
}
