/*
 * Renderer callbacks run on the GL thread and drive the native game. The surface callbacks pass it
 * the data path and the screen size. Each frame, onDrawFrame sends queued touches, then polls
 * native code for sound, banner-visibility and link-opening requests, and finally renders. Sounds
 * are MediaPlayers created on first use and cached in a static array indexed by SoundList ordinal.
 * curMusic records the background track so that onPause and onResume in DemoActivity can pause it
 * and restart it. Work that touches views or starts activities is posted to the UI thread.
 */
package com.quamefen.HappyTravel;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MoobRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Equals SND_none when no background music should be playing. Only playSound with the
	 * background id sets it.
	 */
	private int curMusic = SoundList.SND_none.ordinal();
	
	
	private Context context;
	
    private static final String TAG = "Renderer";
    public MoobRenderer(Context context) {
    	this.context = context;
    	
    	Log.i(TAG, "MoobRenderer (Context context)");
    	
    	// Array slots are indexed by the SoundList ordinals that native code returns.
    	int len = 30;
    	sounds = new MediaPlayer[len];
		for (int _id = 0; _id < len; _id++) sounds[_id] = null;
    }
    //
    //
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	Log.i(TAG, "onSurfaceCreated = " + DemoActivity.FULL_PATH);
    	
        // FULL_PATH already ends in "assets/" here, since LoadedData appends it before inflating
        // this view.
        nativeInit(DemoActivity.FULL_PATH);
    }
    //
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	Log.i(TAG, "onSurfaceChanged(GL10 gl, int w, int h)");
    	
    	// Stored in DemoActivity's static fields.
    	DemoActivity.g_iScreenWidth = w;
    	DemoActivity.g_iScreenHeight = h;
    	
        nativeResize(w, h);
    }
    
    static MediaPlayer[] sounds;
    
    private void createSound(int _id) {
    	Log.d(TAG, "createSound");
		// Each id gets one player, which is reused on later calls.
		if (sounds[_id] == null) {
			Log.d(TAG, "sounds[_id]==null");
			
			// An id other than the four listed leaves the path empty. setDataSource then throws,
			// the exception is logged, and the player stays in the array.
			String PATH_TO_FILE = "";

			if(_id == SoundList.SND_button_click.ordinal()) PATH_TO_FILE = DemoActivity.FULL_PATH + "Audio/button_click.wav";
			if(_id == SoundList.SND_find.ordinal()) PATH_TO_FILE = DemoActivity.FULL_PATH + "Audio/find.mp3";
			if(_id == SoundList.SND_wrong.ordinal()) PATH_TO_FILE = DemoActivity.FULL_PATH + "Audio/wrong.wav";
			if(_id == SoundList.SND_background_with_fade.ordinal()) PATH_TO_FILE = DemoActivity.FULL_PATH + "Audio/background_with_fade.mp3";
			

			sounds[_id] = new MediaPlayer();
			try {
				Log.d(TAG, "setDataSource");
				sounds[_id].setDataSource(PATH_TO_FILE);
				sounds[_id].prepare();
			}catch (IllegalArgumentException e){Log.d(TAG, "IllegalArgumentException = "+e); e.printStackTrace();} 
			catch (IllegalStateException e){Log.d(TAG, "IllegalStateException = "+e); e.printStackTrace();} 
			catch(IOException e) {Log.d(TAG, "IOException = "+e); e.printStackTrace();}
		}
    }
    
    private void playSound(int _id) {
    	Log.d(TAG, "playSound _id = "+_id);
    	createSound(_id);
		
		// Only the background track is recorded, so returnMusic replays only that.
		if (_id == SoundList.SND_background_with_fade.ordinal()) curMusic = _id;
		
    	// Seeking to 0 restarts the sound even if it is playing or has finished.
    	sounds[_id].seekTo(0);
		sounds[_id].start();
    }
    
    private void stopSound(int _id) {
    	Log.d(TAG, "stopSound _id = "+_id);
    	
    	// Pauses the background player and clears curMusic, so returnMusic will not restart it.
    	if (sounds[SoundList.SND_background_with_fade.ordinal()] != null) {
    		sounds[SoundList.SND_background_with_fade.ordinal()].pause();
    	}
    	
    	curMusic = SoundList.SND_none.ordinal();
    }
    
    /**
     * Called from onPause on the UI thread. curMusic is left unchanged so that returnMusic can
     * play the track again.
     */
    public void stopMusic() {
    	// curMusic SND_none means there is nothing to pause or restore.
    	if(curMusic != SoundList.SND_none.ordinal())
    	if (sounds[SoundList.SND_background_with_fade.ordinal()] != null) {
    		sounds[SoundList.SND_background_with_fade.ordinal()].pause();
    	}
    }
    public void returnMusic() {
    	Log.d(TAG, "returnMusic() curMusic = "+curMusic);
    	// playSound seeks to 0, so the music restarts from the beginning rather than from where it
    	// was paused.
    	if(curMusic != SoundList.SND_none.ordinal()) {
    		playSound(curMusic);
    		Log.d(TAG, "returnMusic playSound curMusic = "+curMusic);
    	}
    }
    
    /**
     * The ordinals are the codes nativeVoidCall returns. 0 means no request, and the check for
     * values above 0 skips it.
     */
    enum VoidCallList {
    	VCL_none,
    	VCL_MoreGames,
    	VCL_TerraSocial
    }

	/**
	 * Ordinals 1 to 4 index the sounds array. SND_none (0) is excluded by the checks for values
	 * above 0.
	 */
	enum SoundList {
		SND_none,
		SND_button_click,
		SND_find,
		SND_wrong,
		SND_background_with_fade
	}
	
	/**
	 * Static, so the UI runnable can read it after onDrawFrame returns. 1 shows the banner and any
	 * other value hides it.
	 */
	static int Ad_hide_id_action = 0;
	
    //
    public void onDrawFrame(GL10 gl) {
    	//сначала касание - потом остальное  
    	// Each pass sends and removes the oldest touch. Touches reach native code in arrival order
    	// before the other events.
    	while(MoobGLSurface.touch_list.size() > 0) {
    		nativeTouch(MoobGLSurface.touch_list.get(0).act, MoobGLSurface.touch_list.get(0).x, MoobGLSurface.touch_list.get(0).y, MoobGLSurface.touch_list.get(0).id);
    		Log.i(TAG, " act = "+MoobGLSurface.touch_list.get(0).act+" x = "+MoobGLSurface.touch_list.get(0).x+" y = "+MoobGLSurface.touch_list.get(0).y+" id = "+MoobGLSurface.touch_list.get(0).id);
    		//
    		MoobGLSurface.touch_list.remove(0);
    	}
    	    	
    	// music event
    	int stop_sound_id = nativeStopSound();
    	// Zero or a negative value means no request this frame.
    	if( stop_sound_id > 0) {
			stopSound(stop_sound_id);
	    }
		
		int play_sound_id = nativePlaySound();
		if( play_sound_id > 0) {
			playSound(play_sound_id);
	    }

		int play_sound_loop_id = nativePlaySoundLoop();
		if( play_sound_loop_id > 0) {
			playSound(play_sound_loop_id);
			// Looping is turned on only after start, on the same cached player.
			sounds[play_sound_loop_id].setLooping(true);
	    }
		
		int Ad_hide_id = nativeAdHide();
    	if(Ad_hide_id > 0)
    	{
    		Ad_hide_id_action = Ad_hide_id;
	    	((DemoActivity)context).runOnUiThread(new Runnable()
			{
			  public void run(){
				  if(Ad_hide_id_action == 1) DemoActivity.adview_banner.setVisibility(View.VISIBLE);
				  else 						 DemoActivity.adview_banner.setVisibility(View.INVISIBLE);
			  }    });
    	}
		
		// Void Call event
		boolean _break = false;
		// Handles every pending request in one frame until native code returns a value of 0 or
		// less. Positive codes other than the two listed are ignored.
		while(!_break) {
			int void_call_id = nativeVoidCall();
			if(void_call_id > 0) {
				if(void_call_id == VoidCallList.VCL_MoreGames.ordinal()){
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
					((DemoActivity)context).runOnUiThread(new Runnable()
					{
					  public void run() {
				        context.startActivity(browserIntent);
					  }
					});
				}
				if(void_call_id == VoidCallList.VCL_TerraSocial.ordinal()){
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://network.example/"));
					((DemoActivity)context).runOnUiThread(new Runnable()
					{
					  public void run() {
				        context.startActivity(browserIntent);
					  }
					});
				}
			} else _break = true;
		}
		
		// Drawn last, after the frame's input and events have reached native code.
		nativeRender();
    }
    
    //
    private static native int nativeAchivments();
    private static native int nativeDaily();
    private static native int nativeVideo();
    private static native void nativeFaceBookComplete();
    
    private static native int nativeScoreL1();
    private static native int nativeScoreL2();
    
    //
    private static native void nativeInit(String str);
    private static native void nativeResize(int w, int h);
    /**
     * act is 1 for down, 2 for move and 3 for up or anything else, as queued by MoobGLSurface.
     */
    private static native void nativeTouch(int act, int x, int y, int id);
    private static native int nativeVoidCall();
    private static native int nativeGameFeed();
    
    private static native int nativeOpenFaceBook();
	private static native int nativeOpenTwitter();
	
    private static native void nativeRender();
    private static native int nativePlaySound();
    private static native int nativePlaySoundLoop();
    private static native int nativeStopSound();
    
    private static native int nativeAdHide();
    
    private static native int nativeTellaFriend();
    private static native int nativeOpenLeaderboard();
    
    private static native int nativeBuyFeatureCoins();
    
    
}
