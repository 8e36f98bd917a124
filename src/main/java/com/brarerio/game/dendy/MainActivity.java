package com.brarerio.game.dendy;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elreto.fceux.GL2JNILib;
import com.elrorio.analytics.EventTracker;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The emulator screen: a GL view the native core draws into, with the twelve pad buttons over it.
 */
public class MainActivity extends Activity {

	/** The running emulator screen; GL2JNILib's static helpers read its assets and package name. */
	public static MainActivity sInstance;

	/** The words on the buttons; the button at index i is the native button i + 1. */
	private static final String[] BUTTON_LABELS = { "Up", "Down", "Left", "Right", "Select", "Start",
			"B", "A", "TB", "TA", "Save", "Load" };

	private GL2JNILib lib;

	private GLSurfaceView glView;

	private String romPath;

	private String statePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so the static GL2JNILib helpers can reach this screen during
		// the rest of creation.
		sInstance = this;
		super.onCreate(savedInstanceState);

		lib = new GL2JNILib();
		// The core keeps its files in this folder. The ROM is the player's own file; no ROM ships
		// with the app.
		new File(GL2JNILib.getExternalStorageDirectory()).mkdirs();
		// Both names are fixed inside the core's folder, so there is one ROM and one save file;
		// each new state overwrites the last.
		romPath = GL2JNILib.getExternalStorageDirectory() + "/rom.nes";
		statePath = GL2JNILib.getExternalStorageDirectory() + "/state.sav";

		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// Runs on the GL thread after every size change, rotation included, so the core is
				// set up again with the new width and height. The GL context is current here, but
				// not in onCreate.
				lib.init(getAssets(), width, height, "intro.png", romPath, true, false);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				// Called on the GL thread once per drawn frame, so the core advances one step per
				// frame.
				lib.step();
			}
		});

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < BUTTON_LABELS.length; i++) {
			Button button = new Button(this);
			button.setText(BUTTON_LABELS[i]);
			// The tag links the view to press(): Up is 1, Start is 6, Load is 12.
			button.setTag(Integer.valueOf(i + 1));
			button.setOnTouchListener(buttonTouch);
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		FrameLayout content = new FrameLayout(this);
		content.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(content);
	}

	/**
	 * Presses a button on ACTION_DOWN and releases it on ACTION_UP or ACTION_CANCEL. It returns
	 * false, so the button still shows its pressed state.
	 */
	private final View.OnTouchListener buttonTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every pad button gets an Integer tag in onCreate; a view without one would throw
			// here.
			int button = ((Integer) v.getTag()).intValue();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				press(button, true);
				break;
			// CANCEL also releases, so a gesture the parent takes over does not leave a pad button
			// held down.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				press(button, false);
				break;
			}
			return false;
		}
	};

	/**
	 * Calls the native buttonNTouchDown (down) or buttonNTouchUp (up) of button N, 1 to 12.
	 */
	private void press(int button, boolean down) {
		// Numbers outside 1 to 12 do nothing.
		switch (button) {
		case 1: if (down) lib.button1TouchDown(); else lib.button1TouchUp(); break;
		case 2: if (down) lib.button2TouchDown(); else lib.button2TouchUp(); break;
		case 3: if (down) lib.button3TouchDown(); else lib.button3TouchUp(); break;
		case 4: if (down) lib.button4TouchDown(); else lib.button4TouchUp(); break;
		case 5: if (down) lib.button5TouchDown(); else lib.button5TouchUp(); break;
		case 6: if (down) lib.button6TouchDown(); else lib.button6TouchUp(); break;
		case 7: if (down) lib.button7TouchDown(); else lib.button7TouchUp(); break;
		case 8: if (down) lib.button8TouchDown(); else lib.button8TouchUp(); break;
		case 9: if (down) lib.button9TouchDown(); else lib.button9TouchUp(); break;
		case 10: if (down) lib.button10TouchDown(); else lib.button10TouchUp(); break;
		case 11: if (down) lib.button11TouchDown(); else lib.button11TouchUp(); break;
		case 12: if (down) lib.button12TouchDown(); else lib.button12TouchUp(); break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Pauses the core, which saves its state to the state file.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The core pauses and saves before the GL thread stops.
		lib.setPause(true, statePath);
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order is reversed here: the GL thread comes back before the core is told to go on.
		glView.onResume();
		lib.setPause(false, statePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This writes to the same file as onPause, so whichever save runs later is kept.
		lib.saveState(statePath);
	}

	/**
	 * The volume keys change the music stream and hand its new volume to the core; other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			// The core gets the stream's level after the change, on the stream's own scale (0 to
			// getStreamMaxVolume), not as a percentage.
			lib.changeVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Returning true keeps the default handling from changing the volume a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
