package com.velritix.basiccore;

import android.view.View;
import android.widget.AdapterView;

/** The main menu: Edit opens the program in the editor, Restart runs it again, Exit closes. */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final Run host;

	MenuItemClickListener(Run parent) {
		host = parent;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dialog 4 is this menu and it is removed first. Position 0 is Edit, 1 is Restart, and
		// anything else is Exit.
		host.removeDialog(4);
		switch (position) {
		case 0:
			// Opens at the first line. The program is not stopped here.
			host.openInEditor(Run.programPath, 0);
			break;
		case 1:
			// Stopped first so the restart begins from a fresh run.
			host.stopProgram();
			host.startProgram();
			break;
		default:
			host.stopProgram();
			host.finish();
			break;
		}
	}
}
