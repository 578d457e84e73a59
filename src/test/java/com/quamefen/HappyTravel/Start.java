package com.quamefen.HappyTravel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import moob.Engine;

/**
 * Starts the app as a user does, with Robolectric as the Android host: mvn test -Dtest=Start.
 * Not a test (Surefire's default run leaves it out); the tests launch the app by its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Installs a copy of the app's APK as its sourceDir, since the app deletes what it unpacks. */
	static File installApk() throws Exception {
		ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.example.HappyTravel").applicationInfo;
		File copy = File.createTempFile("HappyTravel", ".apk");
		Files.copy(Paths.get(info.sourceDir), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		info.sourceDir = copy.getPath();
		return copy;
	}

	/** Launches DemoActivity in a clean state, as a new process would. */
	static ActivityController<DemoActivity> launch() {
		DemoActivity.mGLView = null;
		LoadedData.set_content = false;
		LoadedData.load_ok = false;
		LoadedData.maxSize = 0;
		Engine.reset();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(DemoActivity.class).create().start().resume();
	}

	/** Lets the unpack thread run, idling the main looper, until the main screen is up. */
	static void awaitMainScreen() throws InterruptedException {
		idleUntil(() -> DemoActivity.mGLView != null);
	}

	/** Idles the main looper, letting other threads run, until done holds or 10 s pass. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Plays the GL thread's part, which Robolectric's surface-less GL view never takes. */
	static void surface(DemoActivity activity) {
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		MoobGLSurface.mRenderer.onSurfaceCreated(null, null);
		MoobGLSurface.mRenderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
		MoobGLSurface.mRenderer.onDrawFrame(null);
	}

	@Test
	public void start() throws Exception {
		installApk();
		DemoActivity activity = launch().get();
		awaitMainScreen();
		surface(activity);
		System.out.println("Main screen up: " + (DemoActivity.mGLView != null ? "GL view" : "no GL view")
				+ ", banner " + (DemoActivity.adview_banner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("Data folder (FULL_PATH): " + DemoActivity.FULL_PATH);
		try (Stream<Path> files = Files.walk(Paths.get(LoadedData.PATH))) {
			files.filter(Files::isRegularFile).forEach(file -> System.out.println("  unpacked: " + file));
		}
		int[] size = Engine.size();
		System.out.println("Engine got init path " + Engine.initPath() + ", size " + size[0] + "x" + size[1]
				+ ", frames " + Engine.frames());
	}
}
