package com.velritix.basiccore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the battery values that the battery functions read. */
final class BatteryReceiver extends BroadcastReceiver {
	final Run host;

	BatteryReceiver(Run parent) {
		host = parent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, except the scale, which reads as 100. These fields are
		// static, so every Run shares them.
		Run.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		Run.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		Run.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		Run.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		// As sent by Android: temperature in tenths of a degree Celsius, voltage in millivolts.
		Run.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
	}
}
