/*
 * Drives native rendering for XLaunch. Each surface change stores the size in the activity,
 * records the resolution state the first time, and sends surface and screen sizes to native code.
 * On the first change where a storage path exists or download was clicked, it starts the engine
 * through StartPlatform. Each frame then goes to nativeRender.
 */
package com.app.xjiajia;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	
	private XLaunch myContext = null;

	private String mLaunchMode = "";
	
	public DemoRenderer(XLaunch context, String LaunchMode) {
		myContext = context;
		mLaunchMode = LaunchMode;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		if(myContext != null){
			myContext.IWidth = w;
			myContext.IHeight = h;
		}
		DisplayMetrics dm = XUtility.getDisplayMetrics(myContext);

		// The state is only set while it is 0, so the first screen height seen is kept across
		// later resizes.
		if(myContext.mSystemInfo.getResolutionState()==0)
			myContext.mSystemInfo.setResolutionState(dm.heightPixels);
			
		nativeResize(w, h, dm.widthPixels, dm.heightPixels);
		
		// Until a storage path is known or the user clicks download, each resize only resizes and
		// engine start is put off.
		boolean checkReady = (myContext.sdCardPath != null || myContext.bClickedDownload);

		//call EngineInit once
		if(!bEngineInited && checkReady){
			if( StartPlatform() == 2 ){
				Log.e("XLaunch","download gamesdata");
			}
		
			Log.e("XLaunch","SurfaceW="+w+"SurfaceH="+h+"ScreenW="+dm.widthPixels+"ScreenH="+dm.heightPixels);
				
			// Set whatever StartPlatform returned, so a result of 2 is only logged and no later
			// resize starts the engine again.
			bEngineInited = true;
		}
	}
	
	private boolean bEngineInited = false;

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();	
	}
	
	public int StartPlatform(){
		
		//no launch mode given: use the bundle params, else the lobby map
		if(mLaunchMode==null){
			if(myContext.szBundleParams==null)
				mLaunchMode = "Lobby 0 Lobby.map";
			else
				mLaunchMode = myContext.szBundleParams;
		}
			
		// With no storage path, nativeInit still runs but native code gets no system info first.
		if(myContext.sdCardPath!=null)
			myContext.nativeSetSystemInfo(myContext.mSystemInfo);
		
		//internal files dir for file writing
		
		String sDir = myContext.getFilesDir().toString();
		// Hands native code the launch mode, the game data root, the device identity and the
		// private files directory, and returns its result to onSurfaceChanged.
		return myContext.nativeInit(mLaunchMode,myContext.sdCardPath+File.separator+XUtility.GamePathRoot,myContext.mDeviceIndentiy,sDir);

	}

	// Native methods
	private static native void nativeResize(int w, int h, int screenWidth, int screenHeight);
	private static native int nativeRender();
	private static native void nativeDone();
	
}
