package com.velritix.basiccore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The answer to a USB permission request: the USBOPEN the program waits on goes on (UsbConnectTask). */
final class UsbPermissionReceiver extends BroadcastReceiver {
	final Run host;

	UsbPermissionReceiver(Run parent) {
		host = parent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The intent isn't read: the open runs on a new thread whether or not permission was
		// granted.
		new Thread(new UsbConnectTask(host)).start();
	}
}
