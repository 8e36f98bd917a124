package com.elrorio.adsdk.richmedia;

import java.util.Locale;

/**
 * The MRAID states of an ad view and the moves between them. The listener hears each change.
 */
public class StateMachine {

	public enum State {
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN;

		/** The name the ad script knows the state by, for example "expanded". */
		public String getJavascriptName() {
			return name().toLowerCase(Locale.US);
		}

		public boolean isLoading() {
			return this == LOADING;
		}

		public boolean isDefault() {
			return this == DEFAULT;
		}

		public boolean isExpanded() {
			return this == EXPANDED;
		}
	}

	public interface StateChangeListener {
		void onStateChanged(State oldState, State newState);
	}

	/**
	 * Every machine starts loading. Only ready, renderComplete or expand leave that state; resize
	 * and close do nothing there.
	 */
	private State state = State.LOADING;

	private StateChangeListener listener;

	public void setListener(StateChangeListener listener) {
		this.listener = listener;
	}

	public synchronized State getState() {
		return state;
	}

	/** Loading becomes default. */
	public synchronized void ready() {
		if (state == State.LOADING)
			setState(State.DEFAULT);
	}

	/** The content is drawn: the same move as {@link #ready()}. */
	public void renderComplete() {
		ready();
	}

	/** Any other state becomes expanded: the bridge has expanded the view. */
	public synchronized void expand() {
		// This includes moves from loading and from hidden.
		if (state != State.EXPANDED)
			setState(State.EXPANDED);
	}

	/** Default becomes resized. */
	public synchronized void resize() {
		if (state == State.DEFAULT)
			setState(State.RESIZED);
	}

	/** Expanded or resized goes back to default; default becomes hidden. */
	public synchronized void close() {
		// From loading or hidden, close does nothing.
		if (state == State.EXPANDED || state == State.RESIZED)
			setState(State.DEFAULT);
		else if (state == State.DEFAULT)
			setState(State.HIDDEN);
	}

	/**
	 * Only called with the lock held, so the listener runs under it and hears the changes in the
	 * order they happen.
	 */
	private void setState(State newState) {
		State oldState = state;
		state = newState;
		// With no listener the state still changes; only the notice is skipped.
		if (listener != null)
			listener.onStateChanged(oldState, newState);
	}
}
