/*
 * Closes the dialog and finishes the given AutoRun activity, so pressing the button ends the
 * launcher.
 */
package com.braritix.mycolors;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final AutoRun activity;

    ExitClickListener(AutoRun autoRun) {
        activity=autoRun;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.finish();
    }
}
