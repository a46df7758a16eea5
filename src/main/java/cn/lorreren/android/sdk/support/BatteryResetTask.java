/*
 * On each run, reads the battery statistics into the static BatteryStatsReader.batteryStats slot
 * if it is still empty. It then commits to the agent's preferences whether that slot holds data,
 * and unregisters DeviceManager's battery receiver if one is still set.
 */
package cn.lorreren.android.sdk.support;

import android.content.Context;

import cn.lorreren.android.sdk.DeviceManager;
import cn.lorreren.android.sdk.entity.BatteryStatsReader;

/**
 * 检查电池统计数据是否可用，并注销电量广播的任务类
 * 
 */
final class BatteryResetTask implements Runnable {

	/**
	 * 所属的AgentCore
	 */
	private AgentCore fmAgent;

	BatteryResetTask(AgentCore fmAgent) {
		this.fmAgent = fmAgent;
	}

	@Override
	public final void run() {
		boolean isBatteryUsage = true;
		// 无法读取电池统计数据时，说明这个系统的电池数据都无法使用
		Context context = fmAgent.context;
		BatteryStatsReader batteryStatsReader = new BatteryStatsReader();

		// static的变量只加载一次
		if (BatteryStatsReader.batteryStats == null) {
			// A cached non-null result is never re-read, while a null one is retried on every run.
			BatteryStatsReader.batteryStats = batteryStatsReader.getBatteryStats();
		}
		if (BatteryStatsReader.batteryStats == null) {
			isBatteryUsage = false;
		}

		fmAgent.editor.putBoolean("isBatteryUsage", isBatteryUsage);
		fmAgent.editor.commit();

		if (DeviceManager.batteryReceiver != null) {
			try {
				// The static is cleared only after unregistering succeeds; if it throws, the
				// reference stays and the exception is swallowed.
				fmAgent.context.unregisterReceiver(DeviceManager.batteryReceiver);
				DeviceManager.batteryReceiver = null;
				Logger.logDebug(AgentCore.TAG, "注销电量广播！");
			} catch (Exception e) {
			}
		}
	}
}
