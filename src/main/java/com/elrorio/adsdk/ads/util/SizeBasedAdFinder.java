package com.elrorio.adsdk.ads.util;

import android.util.Pair;

import com.elrorio.adsdk.model.AdParameters.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds banner ad sizes that fit into a given window size.
 * <p/>
 * Candidates are the ad sizes whose width and height are both not greater
 * than the given size. They are found with binary searches over the ad sizes
 * sorted by height and by width, followed by an intersection of the two
 * resulting index sets. The best fitting sizes are the candidates with the
 * largest area, returned from largest to smallest.
 */
public class SizeBasedAdFinder implements AdFinder {
  /**
   * Available ad sizes in their original order.
   */
  final List<AdSize> ads;

  /**
   * A list containing pairs where first element is ad size while the
   * second one is an index of that ad in original (ads) list.
   * Pairs are sorted by height.
   */
  final List<Pair<AdSize, Integer>> sortedByHeight;

  /**
   * A list containing pairs where first element is ad size while the
   * second one is an index of that ad in original (ads) list.
   * Pairs are sorted by width.
   */
  final List<Pair<AdSize, Integer>> sortedByWidth;

  @Override
  public AdSize findBest(AdSize size) {
    List<AdSize> bestAds = findTop(size, 1);
    return bestAds.isEmpty() ? null : bestAds.get(0);
  }

  /**
   * Returns the index of the first element that compares greater than the
   * searched element.
   */
  private static <T> int upperBound(List<T> elements, T searchedElement,
                                    Comparator<T> comparator) {
    // binarySearch needs the list sorted by this same comparator. A hit may land on any of several
    // equal entries, so the loop walks past all of them. A miss returns -(insertion point) - 1.
    // With heights 50, 90, 250, searching 90 gives 2; searching 100 returns -3, which becomes 2.
    int index = Collections.binarySearch(elements, searchedElement, comparator);
    if (index != elements.size()) {
      if (index >= 0) {
        for (; index < elements.size() && comparator.compare(elements.get(index), searchedElement) == 0; ++index) {
          ;
        }
      } else {
        index = -index - 1;
      }
    }
    return index;
  }

  /**
   * Returns a range of available ad sizes with sizes lesser or equal given
   * pair of values. 
   * @param size size to find sizes for 
   * @return returns an range in the form of [range_end_in_by_height, range_end_in_sorted_by_with];
   *         either value may be equal to -1 (no ad sizes lesser or equal height or lesser or equal width)
   */
  private int[] findSizeRange(AdSize size) {
    // ads with height <= given window height
    int byHeight = upperBound(sortedByHeight,
                              new Pair<AdSize, Integer>(size, -1),
                              new HeightComparator());
    int[] result;
    // Each bound is also the count of leading entries that fit. Both -1 and 0 mean none fit, and
    // findCandidates then returns an empty list.
    if (byHeight == 0) {
      // there are no sizes with height lesser or equal given window height
      result = new int[] { -1, -1 };
    } else {
      // ads with width <= given window width
      int byWidth = upperBound(sortedByWidth,
                               new Pair<AdSize, Integer>(size, -1),
                               new WidthComparator());
      if (byWidth == 0) {
        // there are some sizes with height <= given window height, but none
        // with width <= given window width
        result = new int[] { byHeight, -1 };
      } else {
        result = new int[] { byHeight, byWidth };
      }
    }
    return result;
  }

  /**
   * Returns a set of indices of ad that have width <= and height <= given
   * window size. In this method we assume that both ranges are not empty, which
   * is handled outside of this method.
   * 
   * @param maxWidthBoundaryIndex
   *          number of leading entries in sortedByWidth whose width is not greater than window width
   * @param maxHeightBoundaryIndex
   *          number of leading entries in sortedByHeight whose height is not greater than window height
   * @return indices in the original list of ads that lie in both ranges
   */
  private static Set<Integer> intersectIndices(List<Pair<AdSize, Integer>> sortedByHeight, int maxHeightBoundaryIndex,
                                               List<Pair<AdSize, Integer>> sortedByWidth, int maxWidthBoundaryIndex) {
    // Take sizes 320x50 (0), 300x250 (1), 728x90 (2) and window 400x100. Heights 50 and 90 fit,
    // giving {0, 2}; widths 300 and 320 fit, giving {1, 0}. The intersection {0} is 320x50.
    Set<Integer> byHeightSet = new HashSet<Integer>(maxHeightBoundaryIndex);
    for (int i = 0; i < maxHeightBoundaryIndex; i++) {
      byHeightSet.add(sortedByHeight.get(i).second);
    }
    Set<Integer> result = new HashSet<Integer>(byHeightSet.size());
    for (int i = 0; i < maxWidthBoundaryIndex; i++) {
      Pair<AdSize, Integer> ad = sortedByWidth.get(i);
      if (byHeightSet.contains(ad.second)) {
        result.add(ad.second);
      }
    }
    return result;
  }

  @Override
  public List<AdSize> findCandidates(AdSize size) {
    // The order of the result follows set iteration, not size.
    List<AdSize> result = new ArrayList<AdSize>();
    int[] ranges = findSizeRange(size);
    int maxHeightBoundaryIndex = ranges[0];
    int maxWidthBoundaryIndex = ranges[1];
    if (maxHeightBoundaryIndex >=0 && maxWidthBoundaryIndex >= 0) {
      for (Integer index : intersectIndices(sortedByHeight, maxHeightBoundaryIndex,
                                            sortedByWidth, maxWidthBoundaryIndex)) {
        result.add(ads.get(index));
      }
    }
    return result;
  }

  public SizeBasedAdFinder(List<AdSize> ads) {
    // Both sorted views are built once here and hold indices into this list, so the list must not
    // change afterwards.
    this.ads = ads;
    this.sortedByHeight = sortWithIndex(this.ads, new HeightComparator());
    this.sortedByWidth = sortWithIndex(this.ads, new WidthComparator());
  }

  @Override
  public List<AdSize> findTop(AdSize size, int n) {
    List<AdSize> result;
    if (n > 0) {
      List<AdSize> candidates = findCandidates(size);
      // Candidates are sorted ascending by area and read from the end. The result runs from
      // largest area down and holds at most n entries; n <= 0 gives an empty list.
      Collections.sort(candidates, new AreaComparator());
      result = new ArrayList<AdSize>(n);
      for (int i = candidates.size() - 1; i >= 0 && (n-- > 0); --i) {
        result.add(candidates.get(i));
      }
    } else {
      result = new ArrayList<AdSize>(0);
    }
    return result;
  }
  /**
   * Performs a sorting of the list in the form of a list of pairs that contain
   * an element from the original list and its index in that list.
   * 
   * @param list
   *          input list to be sorted
   * @param comparator
   *          comparator used for sorting over the list containing pairs: (ad
   *          size, index in origianl list)
   * @return contains a sorted list of the elements with associated their
   *         indices
   */
  public static List<Pair<AdSize, Integer>> sortWithIndex(List<AdSize> list, Comparator<Pair<AdSize, Integer>> comparator) {
    // Each pair records the size's position in the input so results map back after sorting.
    // Collections.sort is stable, so equal sizes keep their input order.
    List<Pair<AdSize, Integer>> result = new ArrayList<Pair<AdSize, Integer>>(list.size());
    int i = 0;
    for (AdSize ad : list) {
      result.add(new Pair<AdSize, Integer>(ad, i++));
    }
    Collections.sort(result, comparator);
    return result;
  }

  static class HeightComparator implements Comparator<Pair<AdSize, Integer>> {
    @Override
    public int compare(Pair<AdSize, Integer> o1, Pair<AdSize, Integer> o2) {
      return compareHeight(o1, o2);
    }

    public int compareHeight(Pair<AdSize, Integer> ad1, Pair<AdSize, Integer> ad2) {
      int h1 = ad1.first.getHeight(), h2 = ad2.first.getHeight();
      return h1 < h2 ? -1 : h1 == h2 ? 0 : 1;
    }
  }

  static class WidthComparator implements Comparator<Pair<AdSize, Integer>> {
    @Override
    public int compare(Pair<AdSize, Integer> o1, Pair<AdSize, Integer> o2) {
      return compareWidth(o1, o2);
    }

    public int compareWidth(Pair<AdSize, Integer> ad1, Pair<AdSize, Integer> ad2) {
      int w1 = ad1.first.getWidth(), w2 = ad2.first.getWidth();
      return w1 < w2 ? -1 : w1 == w2 ? 0 : 1;
    }
  }

  static class AreaComparator implements Comparator<AdSize> {
    @Override
    public int compare(AdSize o1, AdSize o2) {
      return compareArea(o1, o2);
    }

    public int compareArea(AdSize ad1, AdSize ad2) {
      int a1 = area(ad1), a2 = area(ad2);
      return a1 < a2 ? -1 : a1 == a2 ? 0 : 1;
    }

    private static int area(AdSize ad) {
      // For example, 320x50 has area 16000.
      return ad.getHeight() * ad.getWidth();
    }
  }
}
