package com.velritix.basiccore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The answer to a USB permission request: the program, waiting on USBOPEN, goes on. */
final class UsbPermissionReceiver extends BroadcastReceiver {
	final Run host;

	UsbPermissionReceiver(Run parent) {
		host = parent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		host.scheduleRun();
	}
}
