/*
 * Orders ids by their counts in the manager's deviceIdCounts, larger first, returning 0 for equal
 * counts; both keys must be in that map, or unboxing the missing count throws
 * NullPointerException.
 */
package cn.lorreren.android.sdk.entity;

import java.util.Comparator;

/**
 * 按出现次数从多到少为deviceIdCounts的key排序
 */
final class UdidCountComparator implements Comparator {

	private FmUdidManager manager;

	private UdidCountComparator(FmUdidManager manager) {
		this.manager = manager;
	}
	
	UdidCountComparator(FmUdidManager fmUdidManager, byte b)
	{
	  this(fmUdidManager);
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		if (((Integer) manager.deviceIdCounts.get(arg0)).intValue() < ((Integer) manager.deviceIdCounts.get(arg1))
				.intValue()) {
			return 1;
		} else {
			if (((Integer) manager.deviceIdCounts.get(arg0))
					.equals(manager.deviceIdCounts.get(arg1))) {
				return 0;
			}
		}
		return -1;
	}

}
