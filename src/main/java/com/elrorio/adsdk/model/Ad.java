package com.elrorio.adsdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad network entry of the options: its name and the keys it is registered with.
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<String> keys;

	public Ad(String name, List<String> keys) {
		this.name = name;
		// A null list becomes an empty one, so keys.equals in isSameAs never runs on null.
		this.keys = (keys != null) ? keys : new ArrayList<String>();
	}

	public String getName() {
		return name;
	}

	public List<String> getKeys() {
		return keys;
	}

	/**
	 * Ads are the same when they name the same network with the same keys, so an ad read back
	 * from storage matches its entry in freshly loaded options.
	 */
	public boolean isSameAs(Ad ad) {
		// Key order counts: List.equals compares element by element, so the same keys in another
		// order do not match.
		return ad != null && (name == null ? ad.name == null : name.equals(ad.name)) && keys.equals(ad.keys);
	}

	@Override
	public String toString() {
		// For example, name "net" with keys a and b gives "net[a, b]".
		return name + keys;
	}
}
