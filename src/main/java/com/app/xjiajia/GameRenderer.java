/*
 * Drives native rendering for XGame. Each surface change records the resolution state the first
 * time and sends surface and screen sizes to native code. The first change starts the engine with
 * the params given at construction, with no readiness check. Each frame goes to nativeRender.
 */
package com.app.xjiajia;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	
	private XGame myContext = null;

	private String Params;
	
	public GameRenderer(XGame context, String strParams) {
		myContext = context;
		Params = strParams;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		DisplayMetrics dm = XUtility.getDisplayMetrics(myContext);

		// Only the first height seen is kept, since the state is set only while it is still 0.
		if(myContext.mSystemInfo.getResolutionState()==0)
			myContext.mSystemInfo.setResolutionState(dm.heightPixels);
			
		nativeResize(w, h, dm.widthPixels, dm.heightPixels);
		


		//call EngineInit once
		if(!bEngineInited){
			if( StartGame(Params) == 2 ){
				Log.e("XLaunch","download gamesdata");
			}
		
			Log.e("XLaunch","SurfaceW="+w+"SurfaceH="+h+"ScreenW="+dm.widthPixels+"ScreenH="+dm.heightPixels);
				
			// Set even if StartGame returned 2, so the engine is started once for each renderer.
			bEngineInited = true;
		}
	}
	
	private boolean bEngineInited = false;

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();	
	}
	
	public int StartGame(String strParams){
		
		// Unlike StartPlatform, system info is always sent, taken from the static
		// XGame.mSystemInfo.
		myContext.nativeSetSystemInfo(XGame.mSystemInfo);

		//internal files dir for file writing
		String sDir = myContext.getFilesDir().toString();
		Log.e("XLaunch","game strParams:"+strParams+"--"+myContext.sdCardPath+File.separator+XUtility.GamePathRoot);
		
		// Data root is sdCardPath + separator + GamePathRoot, and the native result goes back to
		// onSurfaceChanged.
		return myContext.nativeInit(strParams,myContext.sdCardPath+File.separator+XUtility.GamePathRoot,myContext.mDeviceIndentiy,sDir);

	}

	// Native methods
	private static native void nativeResize(int w, int h, int screenWidth, int screenHeight);
	private static native int nativeRender();
	private static native void nativeDone();
	
}
