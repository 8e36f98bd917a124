package com.elrorio.adsdk.model;

import java.io.Serializable;

/**
 * What an ad request says of the app, the placement and the screen. Built with {@link Builder}.
 */
public class AdParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ScreenOrientation {
		UNKNOWN, PORTRAIT, LANDSCAPE
	}

	public enum Gender {
		MALE, FEMALE
	}

	public static class AdSize implements Serializable {
		private static final long serialVersionUID = 1L;

		/** No size asked for: the banner renderer takes {@link #BANNER_320x50}. */
		public static final AdSize DEFAULT = new AdSize(0, 0);
		public static final AdSize BANNER_320x50 = new AdSize(320, 50);

		private final int width;
		private final int height;

		public AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		@Override
		public boolean equals(Object o) {
			// Compared by value, so new AdSize(320, 50) equals BANNER_320x50.
			return o instanceof AdSize && ((AdSize) o).width == width && ((AdSize) o).height == height;
		}

		@Override
		public int hashCode() {
			// Equal sizes give equal hashes, as equals needs; 320x50 gives 31 * 320 + 50 = 9970.
			return 31 * width + height;
		}

		@Override
		public String toString() {
			return width + "x" + height;
		}
	}

	private String affId;
	private String publisherId;
	private String appKey;
	private String placementKey;
	private int age;
	private Gender gender;
	/**
	 * Orientation and size start as UNKNOWN and DEFAULT, never null, unless a setter is given
	 * null.
	 */
	private ScreenOrientation screenOrientation = ScreenOrientation.UNKNOWN;
	private boolean scaleToFit;
	private AdSize size = AdSize.DEFAULT;

	/**
	 * Only the Builder makes instances.
	 */
	private AdParameters() {
	}

	public String getAffId() {
		return affId;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getPlacementKey() {
		return placementKey;
	}

	/** Zero when unknown. */
	public int getAge() {
		return age;
	}

	public Gender getGender() {
		return gender;
	}

	public ScreenOrientation getScreenOrientation() {
		return screenOrientation;
	}

	public boolean isScaleToFit() {
		return scaleToFit;
	}

	public AdSize getSize() {
		return size;
	}

	/**
	 * The prefix followed by app, affiliate, publisher and placement, so state stored under it is
	 * kept apart for each of them.
	 */
	public String getUniqueKey(String prefix) {
		// For example, prefix "ads", app "a1", affiliate "f", publisher "p" and placement "x" give
		// "ads.a1.f.p.x". A part never set shows as "null".
		return prefix + "." + appKey + "." + affId + "." + publisherId + "." + placementKey;
	}

	public static class Builder {
		/**
		 * The object being filled in; build hands out copies and never this one.
		 */
		private final AdParameters params = new AdParameters();

		public Builder() {
		}

		/** Starts from a copy of the given parameters. */
		public Builder(AdParameters from) {
			// The copy is shallow: size is shared by reference, and AdSize has only final fields.
			params.affId = from.affId;
			params.publisherId = from.publisherId;
			params.appKey = from.appKey;
			params.placementKey = from.placementKey;
			params.age = from.age;
			params.gender = from.gender;
			params.screenOrientation = from.screenOrientation;
			params.scaleToFit = from.scaleToFit;
			params.size = from.size;
		}

		public Builder setSize(AdSize size) {
			params.size = size;
			return this;
		}

		public Builder setAppKey(String appKey) {
			params.appKey = appKey;
			return this;
		}

		public Builder setAffId(String affId) {
			params.affId = affId;
			return this;
		}

		public Builder setPlacementKey(String placementKey) {
			params.placementKey = placementKey;
			return this;
		}

		public Builder setPublisherId(String publisherId) {
			params.publisherId = publisherId;
			return this;
		}

		public Builder setScreenOrientation(ScreenOrientation screenOrientation) {
			params.screenOrientation = screenOrientation;
			return this;
		}

		/** Each call gives a new object, so the builder can go on without changing it. */
		public AdParameters build() {
			return new Builder(params).params;
		}
	}
}
