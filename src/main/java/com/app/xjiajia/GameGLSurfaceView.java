package com.app.xjiajia;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** XGame's GL view: renders through GameRenderer and hands each touch to the engine. */
class GameGLSurfaceView extends GLSurfaceView {

	private XGame mContext;
	GameRenderer mRenderer;

	public GameGLSurfaceView(XGame context, String params) {
		super(context);
		mContext = context;
		mRenderer = new GameRenderer(context, params);
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mContext.nativeTouchEvent(event.getAction(), event.getX(), event.getY());
		return true;
	}
}
