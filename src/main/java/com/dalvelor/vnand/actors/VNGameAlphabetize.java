/*
 * Orders entries by ascending type_weight, then by name ignoring case.
 */
package com.dalvelor.vnand.actors;

import java.util.Comparator;

public class VNGameAlphabetize implements Comparator<VNEntry> {

	@Override
	public int compare(VNEntry o1, VNEntry o2) {
		if (o1.type_weight < o2.type_weight) return -1;
		if (o1.type_weight > o2.type_weight) return 1;
		return String.CASE_INSENSITIVE_ORDER.compare(o1.name, o2.name);
	}
	
}
