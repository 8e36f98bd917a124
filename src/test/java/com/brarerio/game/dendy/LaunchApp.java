package com.brarerio.game.dendy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elreto.fceux.GL2JNILib;
import com.elrorio.adsdk.adpath.ChooseInstallTypeActivity;
import com.elrorio.adsdk.appwall.data.AppWallSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start with Robolectric as its host: the ad server stand-in serves, NesApplication and
 * StartupActivity start, then each screen the app asks for, as Android would start it. Prints
 * each screen's class and the texts it shows. On the app wall it plays the player once: it
 * installs the wall's first app and comes back. On the emulator it stands in for the GL thread
 * (the surface appears and draws a frame), then the player leaves, and it prints the state line
 * the core saved. -Dstorage=DIR makes DIR the device's external storage. Not part of the test run
 * (its name ends in no "Test"); run it with:
 * mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/**
	 * The rule runs around launch, so the server is up before the first screen starts.
	 */
	@Rule
	public final ExternalResource server = TestSupport.server();

	@Test
	public void launch() throws Exception {
		// This is set before the first screen starts, so the app sees the directory from its
		// start.
		if (System.getProperty("storage") != null)
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")));
		// setup runs create, start, resume and visible, as Android does at launch.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(StartupActivity.class).setup();
		print(screen.get());
		Intent next;
		while ((next = nextScreen(screen)) != null) {
			// Only explicit intents get here: nextScreen returns null for an intent without a
			// component.
			Class<?> cls = Class.forName(next.getComponent().getClassName());
			screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup();
			// Let the screen's background loading finish before reading it.
			Thread.sleep(1000);
			TestSupport.waitUntil(() -> true);
			print(screen.get());
		}
		// Only the screen the walk ended on is checked; the player plays only on MainActivity.
		if (screen.get() instanceof MainActivity)
			playAndLeave(screen);
	}

	/** The screen the app asked for, or null; a wall that asks for none gets its first app installed. */
	private static Intent nextScreen(ActivityController<? extends Activity> screen) throws Exception {
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		// The wall waits for the player and asks for no screen on its own.
		if (next == null && screen.get() instanceof ChooseInstallTypeActivity) {
			PackageInfo app = new PackageInfo();
			// The first campaign is used, so the wall must list at least one; get(0) throws on an
			// empty list.
			app.packageName = AppWallSettings.getInstance().getStorage().getCampaigns().get(0).getPackageName();
			System.out.println("   (installs " + app.packageName + " and comes back)");
			shadowOf(screen.get().getPackageManager()).installPackage(app);
			// Pausing then resuming stands for the player coming back after the install.
			screen.pause().resume();
			// The wall must finish before its started activity is read.
			TestSupport.waitUntil(() -> screen.get().isFinishing());
			next = shadowOf(screen.get()).getNextStartedActivity();
		}
		// Intents without a component, such as implicit ones, end the walk.
		return next != null && next.getComponent() != null ? next : null;
	}

	private static void playAndLeave(ActivityController<? extends Activity> screen) throws Exception {
		// This relies on the layout: the GLSurfaceView is the first child of the content view's
		// first child.
		View gl = ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// GLSurfaceView keeps its renderer private, and Robolectric runs no GL thread to call it.
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) renderer.get(gl);
		// The GL argument is null, and the view's own size is passed as the surface's.
		r.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
		r.onDrawFrame(null);
		// Pausing is the player leaving; the state file is read only after it.
		screen.pause();
		File state = new File(GL2JNILib.getExternalStorageDirectory(), "state.sav");
		// trim drops the trailing newline, so the state prints on one line.
		System.out.println("   state.sav: " + Files.readString(state.toPath()).trim());
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Depth first, in child order, so texts print in layout order.
	 */
	private static void print(View view) {
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
