/*
 * Hosts the game. Loading the class loads the native "moob" library. onCreate stores a writable
 * external-storage directory, ending in "/", in the static FULL_PATH, then hands control to
 * LoadedData, which shows either the unpacking screen or the game layout. Several static fields
 * are shared with the other classes: LoadedData sets mGLView and adview_banner, and MoobRenderer
 * writes the screen size. Pause and resume pause and restart the renderer's music, Back is passed
 * to the GL surface, and destroying the activity ends the whole process.
 */
package com.quamefen.HappyTravel;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.File;

public class DemoActivity extends Activity {
	private static final String TAG = "MyGame";

	/**
	 * Set by LoadedData once the game layout is shown and null until then, which is why the
	 * lifecycle and key handlers check it first.
	 */
	public static MoobGLSurface mGLView = null;

	static int MEDIA = 0;
	/**
	 * LoadedData later appends "assets/" to this, and MoobRenderer passes the result to native
	 * init.
	 */
	static public String FULL_PATH = "";

	static public int g_iScreenWidth = 0;
	static public int g_iScreenHeight = 0;

	static public boolean bSvorot = false;

	static public boolean load_of = false;
	
	public static Context context;
	//
	private static native void nativePause();

	private static native void nativeResume();

	private static native void nativeAddCoins(int _CountCoins);

	private static native void nativeDidVideo(int _CountCoins);

	private static native void nativeStatusDaily(boolean _status);
	
	//
	private int MOV_none = 0;
	private int MOV_intro = 1;
	private int MOV_intro2 = 2;
	private int MOV_new_game = 3;
	private int MOV_game_over = 4;
	private int MOV_winner = 5;

	//

	static
	{
	// A static initializer, so the library is loaded before any native method of this or another
	// class can be called.
	System.loadLibrary("moob");
	}

	public static MobclixMMABannerXLAdView adview_banner;

	public LoadedData load_data;

	//
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");
		
		Mobclix.onCreate(this);
		
		context = this;

		int version = Build.VERSION.SDK_INT;
		Log.i(TAG,  "version = "+version);
		
		String eString;
		int eSize =4, eIndex = 0;

		String[] MyFolder;
		File[] myNewFolder;

		if (version < Build.VERSION_CODES.FROYO) // no getExternalFilesDir(), build the path by hand
		{
			eString    =   Environment.getExternalStorageDirectory()+"";
			Log.i(TAG,  "getExternalStorageDirectory = "+eString);
			MyFolder = new String[eSize];//даем размер масиву строк
			myNewFolder = new File[eSize];//даем размер масиву 

			MyFolder[eIndex] = "/Android"; eIndex ++;//Добавляем строку в масив
			MyFolder[eIndex] = "/Android/data"; eIndex ++;//Добавляем строку в масив
			MyFolder[eIndex] = "/Android/data/com.example.HappyTravel"; eIndex ++;//Добавляем строку в масив
			MyFolder[eIndex] = "/Android/data/com.example.HappyTravel/files"; eIndex ++;//Добавляем строку в масив

			// mkdir creates a single level only, so the parent folders come first in MyFolder:
			// "/Android" must exist before "/Android/data". A failure on a folder that already
			// exists is ignored.
			for (int i = 0; i < eSize; i ++) {
				myNewFolder[i] = new File(eString + MyFolder[i]);
				myNewFolder[i].mkdir();
			}

			FULL_PATH = eString+"/Android/data/com.example.HappyTravel/files/";

		}
		else
		{
			FULL_PATH = getExternalFilesDir(null)+"/";
		}
		
		// Must come last, because the LoadedData constructor reads FULL_PATH.
		load_data = new LoadedData(this);
	}
	//
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause()");
		
		// While data is still unpacking there is no GL view or renderer yet.
		if(mGLView!=null)
		if(mGLView.getRender()!=null) {
			mGLView.getRender().stopMusic();
		}
	}
	//
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart()");
	}
	//
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume()");
		
		if(mGLView!=null)
		if(mGLView.getRender()!=null) {
			mGLView.getRender().returnMusic();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {     // Выход по нажатию BACK
		// Once the game view exists, Back is consumed and passed to native code through pressBack.
		// Before that, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mGLView!=null) {
			mGLView.pressBack();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();
		// Ending the process means no static field or native state carries over into the next
		// launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
