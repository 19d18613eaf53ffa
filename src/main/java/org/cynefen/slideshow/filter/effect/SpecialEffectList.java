/*
 * Wraps a list of effect resources; get returns null, instead of throwing, for a null list or an
 * out-of-range index.
 */
package org.cynefen.slideshow.filter.effect;

import java.util.ArrayList;
import java.util.List;

public final class SpecialEffectList {

	public List<SpecialEffectRes> items = new ArrayList<SpecialEffectRes>();

	public final SpecialEffectRes get(int index) {
		if (items != null && index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	public final int size() {
		return items != null ? items.size() : 0;
	}
}
