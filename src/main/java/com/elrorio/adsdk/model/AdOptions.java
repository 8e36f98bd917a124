/*
 * Immutable pairing of a selection type with its ads; the list is held as the caller's reference,
 * not copied.
 */
package com.elrorio.adsdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The ads of one placement and the way one of them is selected.
 */
public class AdOptions<T extends Ad> implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum SelectionType {
		RR, SEQ, WATERFLOW, RANDOM
	}

	private final SelectionType selectionType;
	private final List<T> ads;

	public AdOptions(SelectionType selectionType, List<T> ads) {
		this.selectionType = selectionType;
		this.ads = ads;
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public List<T> getAds() {
		return ads;
	}

	@Override
	public String toString() {
		// An SEQ option with one ad named x keyed k prints as SEQ [x[k]].
		return selectionType + " " + ads;
	}
}
