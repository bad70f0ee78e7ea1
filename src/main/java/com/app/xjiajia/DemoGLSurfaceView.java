package com.app.xjiajia;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** XLaunch's GL view: renders through DemoRenderer and hands each touch to the engine. */
class DemoGLSurfaceView extends GLSurfaceView {

	private XLaunch mContext;
	DemoRenderer mRenderer;

	public DemoGLSurfaceView(XLaunch context, String LaunchMode) {
		super(context);
		mContext = context;
		mRenderer = new DemoRenderer(context, LaunchMode);
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mContext.nativeTouchEvent(event.getAction(), event.getX(), event.getY());
		return true;
	}
}
