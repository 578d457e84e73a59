/*
 * Robolectric tests that drive DemoActivity from launch to teardown through Start's helpers.
 * installApk must run before launch, because the activity unpacks from the APK at sourceDir while
 * it is created. launch clears the static state that earlier tests left in DemoActivity,
 * LoadedData and the stub engine. awaitMainScreen then idles the main looper until mGLView is set.
 * Robolectric's GL view has no surface, so the tests call the renderer's onDrawFrame themselves to
 * stand in for the GL thread. moob.Engine queues the answers the game's polls get and reads back
 * what reached the stub engine.
 */
package com.quamefen.HappyTravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import moob.Engine;

/** What the app does, each case launched as Start launches the app. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
	/**
	 * Set anew by each launch so that a test can drive the same activity through pause, resume,
	 * stop and destroy.
	 */
	private ActivityController<DemoActivity> controller;

	/**
	 * Unpacks the assets and waits for the main screen, so a test starts with mGLView, FULL_PATH
	 * and the banner already set.
	 */
	private DemoActivity mainScreen() throws Exception {
		Start.installApk();
		controller = Start.launch();
		Start.awaitMainScreen();
		return controller.get();
	}

	/**
	 * Draws one frame on the calling thread. As the assertions after each call show, the queued
	 * touches and the engine's polled requests are handled only inside a frame.
	 */
	private static void frame() {
		MoobGLSurface.mRenderer.onDrawFrame(null);
	}

	/** Waits until the GL thread has run what was queued on it before. */
	private static void awaitGlThread() throws InterruptedException {
		// Events queued on the GL view run in the order they were queued, so the latch only counts
		// down after every earlier event has run.
		CountDownLatch done = new CountDownLatch(1);
		DemoActivity.mGLView.queueEvent(done::countDown);
		// Fails the test if the GL thread has not reached the latch within 5 s.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void firstLaunchUnpacksAssetsAndShowsMainScreen() throws Exception {
		// The copy is checked later: the app deletes it once unpacking is done.
		File apk = Start.installApk();
		Map<String, byte[]> assets = new HashMap<>();
		// Reads each assets/ entry of the APK so that every unpacked file can be compared byte for
		// byte with its source.
		try (ZipFile zip = new ZipFile(apk)) {
			for (ZipEntry entry : Collections.list(zip.entries()))
				if (entry.getName().startsWith("assets/"))
					assets.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
		}
		controller = Start.launch();
		DemoActivity activity = controller.get();
		// These views belong to the unpack screen, so they are looked up before awaitMainScreen,
		// while that screen is still shown.
		TextView title = activity.findViewById(R.id.textView1), progress = activity.findViewById(R.id.textView2);
		Start.awaitMainScreen();

		String data = activity.getExternalFilesDir(null) + "/";
		assertEquals("Unpacking...", title.getText().toString());
		// With 4 assets the progress text ends as "Progress 100% (4 / 4)".
		assertEquals("Progress 100% (" + assets.size() + " / " + assets.size() + ")", progress.getText().toString());
		assertEquals(4, assets.size());
		for (Map.Entry<String, byte[]> asset : assets.entrySet())
			assertArrayEquals(asset.getKey(), asset.getValue(), Files.readAllBytes(new File(data + asset.getKey()).toPath()));
		// This marker file tells later launches that the data is already unpacked.
		assertTrue(new File(data + "data.zip_loaded").exists());
		assertFalse(apk.exists());
		assertEquals(data + "assets/", DemoActivity.FULL_PATH);
		assertSame(activity.findViewById(R.id.main_open_gl), DemoActivity.mGLView);
		assertSame(activity.findViewById(R.id.advertising_banner_view), DemoActivity.adview_banner);
		// The activity registers exactly one listener on the banner.
		assertEquals(1, DemoActivity.adview_banner.listeners.size());
	}

	@Test
	public void laterLaunchSkipsUnpacking() throws Exception {
		File apk = Start.installApk();
		String data = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/";
		// Creating the marker before launch makes the activity skip unpacking. It never shows
		// textView1, writes no assets folder and leaves the APK in place.
		assertTrue(new File(data + "data.zip_loaded").createNewFile());
		controller = Start.launch();
		assertNull(controller.get().findViewById(R.id.textView1));
		Start.awaitMainScreen();

		assertTrue(DemoActivity.mGLView != null);
		assertFalse(new File(data + "assets").exists());
		assertTrue(apk.exists());
	}

	@Test
	public void unpackFailures() throws Exception {
		// Bytes that are not a zip make unpacking fail. The activity then shows an error dialog
		// and finishes only once its positive button is pressed.
		Files.write(Start.installApk().toPath(), "not a zip".getBytes());
		controller = Start.launch();
		Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Can not connect to server", shadowOf(dialog).getMessage().toString());
		assertFalse(controller.get().isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());

		ActivityController<DemoActivity> unknown = Robolectric.buildActivity(DemoActivity.class);
		// With the package gone the activity cannot locate its assets, so create throws instead of
		// showing a dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.HappyTravel");
		RuntimeException error = assertThrows(RuntimeException.class, unknown::create);
		assertEquals("Unable to locate assets, aborting...", error.getMessage());
	}

	@Test
	public void surfaceHandsPathAndSizeToEngine() throws Exception {
		DemoActivity activity = mainScreen();
		// Runs created, changed and one draw with the display size, which hands the engine its
		// path and size.
		Start.surface(activity);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;

		assertEquals(DemoActivity.FULL_PATH, Engine.initPath());
		assertEquals(width, DemoActivity.g_iScreenWidth);
		assertEquals(height, DemoActivity.g_iScreenHeight);
		assertArrayEquals(new int[] {width, height}, Engine.size());
	}

	@Test
	public void touchesReachEngineInOrderBeforeRender() throws Exception {
		mainScreen();
		// The arguments are downTime, eventTime, action, x, y and metaState, with one pointer of
		// id 0.
		DemoActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		DemoActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		DemoActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
		// Touches wait in touch_list until a frame is drawn, so nothing has reached the engine
		// yet.
		assertEquals(0, Engine.touches().length);
		frame();

		// act, x, y, id, frames rendered before the touch
		assertArrayEquals(new int[] {1, 10, 20, 0, 0, 2, 30, 40, 0, 0, 3, 50, 60, 0, 0}, Engine.touches());
		assertEquals(1, Engine.frames());
		assertTrue(MoobGLSurface.touch_list.isEmpty());

		// Touches made while the GL thread draws all reach the engine, in order.
		Engine.reset();
		AtomicBoolean touching = new AtomicBoolean(true);
		// Draws frames on a second thread while this thread dispatches touches. The last frame
		// after the loop ends delivers any touches queued after the loop's final frame.
		FutureTask<Void> gl = new FutureTask<>(() -> { while (touching.get()) frame(); frame(); return null; });
		new Thread(gl).start();
		for (int x = 0; x < 20000; x++)
			DemoActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		touching.set(false);
		gl.get(10, TimeUnit.SECONDS);
		int[] touches = Engine.touches();
		// 20000 touches of 5 ints each make 100000 ints. Any lost or duplicated touch changes the
		// length, and any reordering breaks the x check below.
		assertEquals(20000 * 5, touches.length);
		for (int x = 0; x < 20000; x++)
			assertEquals(x, touches[x * 5 + 1]);
	}

	@Test
	public void soundsPlayLoopAndStop() throws Exception {
		mainScreen();
		Engine.queue(Engine.PLAY_SOUND, MoobRenderer.SoundList.SND_find.ordinal());
		Engine.queue(Engine.PLAY_SOUND_LOOP, MoobRenderer.SoundList.SND_background_with_fade.ordinal());
		frame();
		// The test takes sounds[2] and sounds[4] to be the players for the two ids just queued, so
		// the sounds array is indexed by sound id.
		MediaPlayer find = MoobRenderer.sounds[2], music = MoobRenderer.sounds[4];
		// Each player reads FULL_PATH + "Audio/" + the sound's name + ".mp3".
		assertEquals(DataSource.toDataSource(DemoActivity.FULL_PATH + "Audio/find.mp3"), shadowOf(find).getDataSource());
		assertEquals(DataSource.toDataSource(DemoActivity.FULL_PATH + "Audio/background_with_fade.mp3"),
				shadowOf(music).getDataSource());
		assertTrue(find.isPlaying());
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());

		// STOP_SOUND is answered with the id of the sound to stop, here the looping music.
		Engine.queue(Engine.STOP_SOUND, 4);
		frame();
		assertFalse(music.isPlaying());
	}

	@Test
	public void musicFollowsActivity() throws Exception {
		mainScreen();
		Engine.queue(Engine.PLAY_SOUND_LOOP, 4);
		frame();
		MediaPlayer music = MoobRenderer.sounds[4];
		// Pausing the activity pauses the music and resuming restarts it. Once the music has been
		// stopped, a pause and resume must not start it again.
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());

		Engine.queue(Engine.STOP_SOUND, 4);
		frame();
		controller.pause().resume();
		assertFalse(music.isPlaying());
	}

	@Test
	public void bannerShownOrHiddenOnRequest() throws Exception {
		mainScreen();
		// An answer of 2 hides the banner (INVISIBLE) and 1 shows it again.
		Engine.queue(Engine.AD_HIDE, 2);
		frame();
		assertEquals(View.INVISIBLE, DemoActivity.adview_banner.getVisibility());
		Engine.queue(Engine.AD_HIDE, 1);
		frame();
		assertEquals(View.VISIBLE, DemoActivity.adview_banner.getVisibility());
	}

	@Test
	public void linksOpenBrowserInOrder() throws Exception {
		DemoActivity activity = mainScreen();
		// Both calls are handled in one frame, and each one starts a VIEW intent for its own link.
		Engine.queue(Engine.VOID_CALL, MoobRenderer.VoidCallList.VCL_MoreGames.ordinal());
		Engine.queue(Engine.VOID_CALL, MoobRenderer.VoidCallList.VCL_TerraSocial.ordinal());
		frame();

		// getNextStartedActivity takes the latest first.
		Intent terraSocial = shadowOf(activity).getNextStartedActivity();
		Intent moreGames = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
		assertEquals("http://www.publisher.example/", moreGames.getDataString());
		assertEquals(Intent.ACTION_VIEW, terraSocial.getAction());
		assertEquals("http://network.example/", terraSocial.getDataString());
	}

	@Test
	public void backAsksEngineOnceMainScreenIsUp() throws Exception {
		Start.installApk();
		controller = Start.launch();
		DemoActivity activity = controller.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Before the main screen is up, BACK goes to the default handling, which returns true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The default handling starts tracking BACK, to go back when it is released.
		assertTrue((back.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);

		Start.awaitMainScreen();
		// Once the main screen is up, BACK is passed to the engine on the GL thread. With no BACK
		// answer queued the activity stays open; after queueing 1 it finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitGlThread();
		assertFalse(activity.isFinishing());
		Engine.queue(Engine.BACK, 1);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitGlThread();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyEndsProcess() throws Exception {
		mainScreen();
		// Destroying the activity kills its own process, which ShadowProcess records by pid.
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
