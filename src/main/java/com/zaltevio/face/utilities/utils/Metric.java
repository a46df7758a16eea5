/*
 * Keeps a process-wide, in-memory store of string metrics grouped by domain. insert overwrites a
 * value, addAsDouble adds to a numeric value kept as text, getDomainInfo renders one domain as
 * sorted text, and reset discards everything. All four methods synchronize on the class, so the
 * check-then-create of a domain map cannot race between them. Failures are logged and swallowed
 * rather than thrown to callers.
 */
package com.zaltevio.face.utilities.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Metric {

	public static final String VERIFY_DEBUG_INFO = "verify_debug_info";

	/**
	 * Not final because reset swaps in a fresh map instead of clearing the old one.
	 */
	static Map<String, Map<String, String>> domainMetrics = new ConcurrentHashMap<>();

	public static synchronized void insert(String domain, String key, String value) {
		try {
			if (!domainMetrics.containsKey(domain)) {
				domainMetrics.put(domain, new ConcurrentHashMap<String, String>());
			}
			Map<String, String> metrics = domainMetrics.get(domain);
			// A null key or value makes ConcurrentHashMap throw, which the catch below only logs.
			metrics.put(key, value);

		} catch (Exception e) {
			LogUtil.e("YituMetric", "insert error ", e);
		}
	}

	public static synchronized void addAsDouble(String domain, String key, double delta) {
		try {
			if (!domainMetrics.containsKey(domain)) {
				domainMetrics.put(domain, new ConcurrentHashMap<String, String>());
			}
			Map<String, String> metrics = domainMetrics.get(domain);
			String value = metrics.get(key);

			// A missing or unparsable previous value counts as 0.0, e.g. stored "2.5" plus delta 1
			// gives "3.5", and "abc" plus 1 gives "1.0".
			double dValue = 0.0;
			if (value != null) {
				try {
					dValue = Double.parseDouble(value);
				} catch (Exception e) {
					LogUtil.e("YituMetric", "invalid double string", e);
				}
			}
			LogUtil.i("YituMetric", "update " + key + " from " + dValue + " to " + (dValue + delta));
			metrics.put(key, Double.toString(dValue + delta));
		} catch (Exception e) {
			LogUtil.e("YituMetric", "add counter ", e);
		}
	}

	public static synchronized String getDomainInfo(String domain) {
		try {
			Map<String, String> metrics = domainMetrics.get(domain);
			if (metrics != null) {
				List<String> strings = new ArrayList<>();
				Iterator iter = metrics.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String info = entry.getKey() + " : " + entry.getValue() + "\n";
					strings.add(info);
				}
				// Map iteration order is unspecified, so lines are sorted, which orders them by
				// key text.
				Collections.sort(strings);
				StringBuffer stringBuffer = new StringBuffer();
				for (String s : strings) {
					stringBuffer.append(s);
				}
				return stringBuffer.toString();
			}
			// An unknown domain yields an empty string, the same as an error.
			return "";

		} catch (Exception e) {
			LogUtil.e("YituMetric", "invalid debug info ", e);
		}
		return "";
	}

	public static synchronized void reset() {
		domainMetrics = new ConcurrentHashMap<>();
	}
}
