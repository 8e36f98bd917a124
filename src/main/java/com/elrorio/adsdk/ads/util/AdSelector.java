/*
 * Chooses one ad from an AdOptions list according to its selection type: round robin, sequential
 * past the last failure, waterflow with a five-minute failure window, or random. Subclasses supply
 * chooseAd and storeSelection, and the public select and reportFailed run them under one lock on
 * the AdSelector class. State is kept through StorageUtils under keys made from
 * AdParameters.getUniqueKey plus the placement type. A caller selects an ad and, if it fails,
 * passes it to reportFailed. In the sequential and waterflow modes the next select then moves past
 * that ad.
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;

import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class AdSelector<T extends Ad> {
  /**
   * Any selection type other than RR, SEQ and WATERFLOW yields RandomSelector, the only selector
   * that uses neither params nor context.
   */
  public static <T extends Ad> AdSelector<T> create(AdOptions<T> adOptions, AdParameters params, Context context, String adSdkType) {
    switch (adOptions.getSelectionType()) {
      case RR:
        return new RoundRobinSelector<T>(adOptions.getAds(), params, context,adSdkType);
      case SEQ:
        return new SequentialSelector<T>(adOptions.getAds(), params, context, adSdkType);
      case WATERFLOW:
        return new WaterflowSelector<T>(adOptions.getAds(), params, context, adSdkType);
      default:
        return new RandomSelector<T>(adOptions.getAds(),adSdkType);
    }
  }

  protected final List<T> ads;
  protected final String placementKey;

  protected AdSelector(List<T> ads, String adSdkType) {
    // A null list becomes an empty one, so each chooseAd needs only its size check and returns
    // null when there are no ads.
    this.ads = Collections.unmodifiableList((ads != null) ? ads : new ArrayList<T>());
    this.placementKey = adSdkType;
  }

  public final T select() {
    // The lock is on the class, not the instance, so every selector's reads and writes of stored
    // state are serialized with every other selector's.
    synchronized (AdSelector.class) {
      return chooseAd();
    }
  }
  
  public final void reportFailed(T ad) {
    synchronized (AdSelector.class) {
      storeSelection(ad);
    }
  }
  
  protected abstract T chooseAd();
  protected abstract void storeSelection(T ad);
  
  static class RandomSelector<E extends Ad> extends AdSelector<E> {
    private final Random random = new Random();

    protected RandomSelector(List<E> ads, String adSdkType) {
      super(ads, adSdkType);
    }

    @Override
    public E chooseAd() {
      // Uniform pick: with 3 ads, nextInt(3) gives index 0, 1 or 2.
      return ads.size() == 0 ? null : ads.get(random.nextInt(ads.size()));
    }

    @Override
    public void storeSelection(E ad) {
    }
  }
  
  static class RoundRobinSelector<E extends Ad> extends AdSelector<E> {
    private static final String KEY = "RRAdapter.KEY";
    private final String key;
    private final Context context;

    public RoundRobinSelector(List<E> ads, AdParameters params, Context context, String adSdkType) {
      super(ads, adSdkType);
      // Appending the placement type gives each placement its own stored rotation position.
      this.key = params.getUniqueKey(KEY) + adSdkType;
      this.context = context;
    }

    @Override
    public E chooseAd() {
      E result = null;
      if (ads.size() == 0) {
        result = null;
      } else {
        E rrAd = loadAd();
        if (rrAd == null) {
          result = ads.get(0);
        } else {
          // Take the ad following the one chosen last time.
          Iterator<E> iterator = ads.iterator();
          while (iterator.hasNext()) {
            E ad = iterator.next();
            // When the remembered ad is last in the list, hasNext is false and nothing is chosen
            // here. For example, ads A, B, C with C remembered fall through to A.
            if (ad.isSameAs(rrAd) && iterator.hasNext()) {
              result = iterator.next();
              break;
            }
          }
        }
        if (result == null) {
          result = ads.get(0);
        }
        // Every choice is saved, so each select advances one step without any failure report.
        rememberAd(result);
      }
      return result;
    }

    private E loadAd() {
      return (E) StorageUtils.get(key, context);
    }

    private void rememberAd(E ad) {
      StorageUtils.put(ad, key, context);
    }

    @Override
    public void storeSelection(E ad) {
    }
  }
  
  static class SequentialSelector<E extends Ad> extends AdSelector<E> {
    private static final String FAILED_KEY = "AdAdapter.KEY_FAILED";
    private final String failedKey;
    private final Context context;
    
    protected SequentialSelector(List<E> ads, AdParameters params, Context context, String adSdkType) {
      super(ads, adSdkType);
      this.failedKey = params.getUniqueKey(FAILED_KEY) + adSdkType;
      this.context = context.getApplicationContext();
    }

    @Override
    public E chooseAd() {
      E result = null;
      if (ads.size() == 0) {
        result = null;
      } else {
        // With no recorded failure, the first ad is returned every time; only reportFailed moves
        // the choice.
        E failed = loadFailedAd();
        if (failed == null) {
          result = ads.get(0);
        } else {
          // Take the ad following the one that failed last.
          Iterator<E> iterator = ads.iterator();
          while (iterator.hasNext()) {
            E ad = iterator.next();
            if (ad.isSameAs(failed) && iterator.hasNext()) {
              result = iterator.next();
              break;
            }
          }
        }
        // Also covers a failed ad that was last in the list or is no longer listed. For example,
        // with A, B, C, a failure of B gives C and a failure of C gives A.
        if (result == null) {
          result = ads.get(0);
        }
      }
      return result;
    }

    @Override
    public void storeSelection(E ad) {
      StorageUtils.put(ad, failedKey, context);
    }

    private E loadFailedAd() {
      return (E) StorageUtils.get(failedKey, context);
    }
  }

  static class WaterflowSelector<E extends Ad> extends AdSelector<E> {
    private static final String FAILED_KEY = "WaterflowAdapter.KEY_FAILED";
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long FAILED_TIMEOUT_MS = 5 * 60 * 1000L;

    private final String failedKey;
    private final String failedTimeKey;
    private final Context context;

    protected WaterflowSelector(List<E> ads, AdParameters params, Context context, String adSdkType) {
      super(ads, adSdkType);
      this.failedKey = params.getUniqueKey(FAILED_KEY) + adSdkType;
      this.failedTimeKey = params.getUniqueKey(FAILED_KEY + "time") + adSdkType;
      this.context = context;
    }

    @Override
    protected E chooseAd() {
      E result = null;
      if (ads.size() == 0) {
        result = null;
      } else {
        E failedAd = loadFailedAd();
        if (failedAd == null) {
          result = ads.get(0);
        } else {
          // Take the ad following the one that failed last.
          Iterator<E> iterator = ads.iterator();
          while (iterator.hasNext()) {
            E ad = iterator.next();
            if (ad.isSameAs(failedAd) && iterator.hasNext()) {
              result = iterator.next();
              break;
            }
          }
        }
        if (result == null) {
          result = ads.get(0);
        }
      }
      return result;
    }

    @Override
    protected void storeSelection(E ad) {
      StorageUtils.put(ad, failedKey, context);
      // The time is written alongside the ad so that loadFailedAd can let the failure expire.
      StorageUtils.put(System.currentTimeMillis(), failedTimeKey, context);
    }

    // A failure older than the timeout is ignored.
    private E loadFailedAd() {
      Long failedTime = (Long) StorageUtils.get(failedTimeKey, context);
      // A missing stored time counts as infinitely old. For example, a failure 200000 ms ago is
      // inside the 300000 ms window and still steers selection.
      long time = (failedTime == null) ? Long.MAX_VALUE : System.currentTimeMillis() - failedTime;
      // Only an age strictly greater than the timeout discards the ad, so an age of exactly 300000
      // ms still counts.
      return (time > FAILED_TIMEOUT_MS) ? null : (E) StorageUtils.get(failedKey, context);
    }
  }
}
