/*
 * A GLSurfaceView inflated from a layout, since it has the AttributeSet constructor. Each
 * construction creates a new shared touch list and a new MoobRenderer stored in a static field, so
 * getRender returns the most recent renderer. Touches are turned into action codes and queued for
 * the GL thread. pressBack asks native code on the GL thread whether to leave, and finishes the
 * activity if it answers true.
 */
package com.quamefen.HappyTravel;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Кастомный GLSurfaceView
 * 
 */
class MoobGLSurface extends GLSurfaceView {

	Context context;
	//
	private static final String TAG = "Touchs";
	public static MoobRenderer mRenderer = null;
	public MoobRenderer getRender() { return mRenderer; }
	//
	static boolean exit = false; 

	int x;
	int y;
	int id;
	/**
	 * Static, shared and synchronized. Filled on the UI thread by onTouchEvent and emptied by
	 * MoobRenderer.onDrawFrame on the GL thread.
	 */
	static List<touch> touch_list;

	public MoobGLSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// A new list on each construction, replacing any touches still queued.
		touch_list = Collections.synchronizedList(new ArrayList<touch>());
		mRenderer = new MoobRenderer(context);

		setRenderer(mRenderer);
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		x = (int) event.getX();
		y = (int) event.getY();
		// Only the first pointer is reported, always with id 0.
		id = 0;
			
			// queue the touch for the GL thread: 1 - down, 2 - move, 3 - up/other
			int act = 3;
			// Cancel and pointer actions keep the default code 3.
			if (event.getAction() == MotionEvent.ACTION_DOWN) act = 1;
			if (event.getAction() == MotionEvent.ACTION_MOVE) act = 2;
			if (event.getAction() == MotionEvent.ACTION_UP) act = 3;
			
			touch_list.add(new touch(act, x, y, id));
			
		// Returning true makes the view keep receiving the move and up events that follow a down.
		return true;
	}
	
	public void pressBack() {
		// queueEvent runs the call on the GL thread, where the native game state is used.
		queueEvent(new Runnable() {
	     		public void run() {
	     			if(nativeBack()){
	     				((Activity) context).finish();
	     			}
	     		}	});	    
	}
    //
    private static native boolean nativeBack();
}
