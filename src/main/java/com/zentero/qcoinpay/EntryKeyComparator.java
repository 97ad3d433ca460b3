package com.zentero.qcoinpay;

import java.util.Comparator;
import java.util.Map;

/** Orders map entries by key, as the sign is computed. */
final class EntryKeyComparator implements Comparator<Map.Entry> {
	final QcoinActivity activity;

	EntryKeyComparator(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Map.Entry a, Map.Entry b) {
		return String.valueOf(a.getKey()).compareTo(String.valueOf(b.getKey()));
	}
}
