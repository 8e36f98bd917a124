/*
 * An ImageView that shows a placeholder at once, then downloads bitmaps in the background for a
 * list of URIs through ServerGateway. Decoded bitmaps go into a byte-limited LRU cache shared by
 * all instances. Only the result for the final URI in the list is displayed, although earlier URIs
 * are fetched and cached on the way. Starting a new load cancels any load still pending for this
 * view.
 */
package com.elrorio.adsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.elrorio.adsdk.ads.util.IoUtils;
import com.elrorio.adsdk.net.NetworkException;
import com.elrorio.adsdk.net.ServerGateway;
import com.elrorio.adsdk.res.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class AsyncImageView extends ImageView {
    /**
     * Capacity is 1048576 bytes because sizeOf returns byte counts; the cache is static and
     * touched from background threads, so every access below synchronizes on it.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1048576) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return getBitmapSize(key, value);
        }

        @SuppressLint("NewApi")
        protected int getBitmapSize(String key, Bitmap bitmap) {
            // getByteCount exists only from HONEYCOMB_MR1 on; earlier versions compute the same
            // byte count as row bytes times height.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap
                    .getByteCount();
        }
    };

    /**
     * Holds the running task; it is cleared when the task finishes so a later load has nothing
     * stale to cancel.
     */
    private AsyncTask<Uri, Float, Drawable> loadTask = null;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(Uri[] uris) {
        if (loadTask != null) {
            // Per AsyncTask, a cancelled task does not reach onPostExecute, so an older load
            // cannot overwrite the newer image.
            loadTask.cancel(true);
            loadTask = null;
        }
        setImageDrawable(ResourceHelper.loadScaledDrawable("placeholder.png", getContext()));
        loadTask = new AsyncTask<Uri, Float, Drawable>() {

            @Override
            protected Drawable doInBackground(Uri... params) {
                for (Uri uri : params) {
                    // URIs whose string is empty are skipped entirely, including when the empty
                    // one is last.
                    if (!TextUtils.isEmpty(uri.toString())) {
                        InputStream in = null;
                        try {
                            Bitmap bitmap;
                            // Cache lookups use the URI string as key, so equal URIs from any
                            // instance share one bitmap.
                            synchronized (bitmapCache) {
                                bitmap = bitmapCache.get(uri.toString());
                            }
                            if (bitmap == null) {
                                HttpResponse response = ServerGateway.getInstance()
                                        .get(uri.toString(), null);
                                HttpEntity entity = response.getEntity();
                                // Any status other than 200 leaves bitmap null and nothing is
                                // cached.
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    in = entity.getContent();
                                    bitmap = BitmapFactory.decodeStream(in);
                                    synchronized (bitmapCache) {
                                        if (uri != null && bitmap != null) {
                                            bitmapCache.put(uri.toString(), bitmap);
                                        }
                                    }
                                }
                            }
                            // only the result for the last uri is returned
                            if (uri == params[params.length - 1]) {
                                return bitmap == null ? null : new BitmapDrawable(bitmap);
                            }
                        } catch (NetworkException e) {
                            // failures move on to the next uri
                        } catch (IllegalStateException e) {
                            // failures move on to the next uri
                        } catch (IOException e) {
                            // failures move on to the next uri
                        } finally {
                            // Runs on every iteration; in is null on cache hits and non-200
                            // responses.
                            IoUtils.closeQuietly(in);
                        }

                    }
                }

                // Reached when the last URI was empty or threw, or when the array was empty.
                return null;

            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                if (drawable != null) {
                    setImageDrawable(drawable);

                } else {
                    // A failed or empty load falls back to the placeholder image.
                    setImageDrawable(ResourceHelper.loadScaledDrawable("placeholder.png", getContext()));

                }
                loadTask = null;
            }
        };
        loadTask.execute(uris);
    }
}
