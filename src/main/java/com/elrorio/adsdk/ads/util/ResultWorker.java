package com.elrorio.adsdk.ads.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread that checks its {@link #isCancelled()} state and delivers its
 * result back on the main thread.
 *
 * @param <Result> result type
 */
public abstract class ResultWorker<Result> extends Thread {

  /**
   * Main thread message queue context.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Determines whether the future result of this worker is needed or not. If
   * {@link #isCancelled()} is true, then {@link #onCancelled()} is called in
   * the main thread instead of delivering the result.
   */
  private volatile boolean cancelled;

  /**
   * Runs a given worker and delivers execution result in main thread.
   */
  @Override
  public final void run() {
    // If cancelled before start, doInBackground is skipped and onCancelled is posted to the main
    // thread.
    if (isCancelled()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          onCancelled();
        }
      });
      return;
    }
    // Only an Exception is forwarded to onError. An Error thrown by doInBackground reaches no
    // callback.
    try {

      // Run the job and get the result.
      final Result result = doInBackground();
      
      // Cancellation is checked again on the main thread at delivery time. A cancel during
      // doInBackground does not stop the work, but it replaces onResult or onError with
      // onCancelled.
      handler.post(new Runnable() {
        @Override
        public void run() {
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

  /**
   * Cancels the result of this worker. The {@link #onCancelled()} will be
   * invoked then instead of delivering the result.
   */
  public final void cancel() {
    cancelled = true;
  }

  /**
   * Returns <b>true</b> if the worker has been cancelled.
   *
   * @return <b>true</b> if {@link #cancel()} was called, <b>false</b> otherwise
   */
  public final boolean isCancelled() {
    return cancelled;
  }

  /**
   * This method is called when worker fails to provide a result (runtime
   * exceptions etc.).
   *
   * @param exception exception that has been thrown during computations
   */
  protected abstract void onError(Exception exception);

  /**
   * Provides a valid result into the consumer waiting for the result.
   * It is invoked only if some result is provided, and no error occurs.
   *
   * @param result a valid result to be delivered
   */
  protected abstract void onResult(Result result);
 
  /**
   * This method is invoked in the main thread when the worker has been
   * cancelled.
   */
  protected void onCancelled() {
  }

  /**
   * Implement this method in your successor to provide particular implementation.
   * The results of the method are wrapped up with {@link #onResult(Object)},
   * {@link #onError(Exception)}, or {@link #onCancelled()} in the main thread.
   *
   * @return a result of computations made by this worker
   * @throws Exception thrown exception will be forwarded to {@link #onError(Exception)}
   */
  protected abstract Result doInBackground() throws Exception;
}
