/*
 * Thread base class that runs doInBackground off the main thread and posts one callback to the
 * main looper: onResult, onError or onCancelled. The volatile cancelled flag is checked before the
 * work starts and again inside each posted runnable. Start it with start(), since run is the
 * worker body.
 */
package com.elrorio.adsdk.ads.util;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncWorker<T, V> extends Thread {

  private final Handler handler = new Handler(Looper.getMainLooper());

  private volatile boolean cancelled;

  protected abstract V doInBackground() throws Exception;

  protected abstract void onResult(final V result);

  protected abstract void onError(final Exception exception);

  @Override
  public final void run() {
    if (isCancelled()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          onCancelled();
        }
      });
      return;
    }
    try {
      final V result = doInBackground();
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Checked again on the main thread because cancel may be called after the background
          // work finishes but before this runnable runs.
          if (isCancelled()) {
            onCancelled();
          } else {
            onResult(result);
          }
        }
      });
    } catch (final Exception exception) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (isCancelled()) {
            onCancelled();
          } else {
            onError(exception);
          }
        }
      });
    }
  }

  public final void cancel() {
    cancelled = true;
  }

  public final boolean isCancelled() {
    return cancelled;
  }

  protected void onCancelled() {
  }
}
