/*
 * Array adapter that shows each file name as a centered, green, size-20 line in the listrowfile
 * row layout.
 */
package com.velritix.basiccore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

@SuppressLint("InflateParams")
final class FileListAdapter extends ArrayAdapter {

	final Run		run;
	private String[]	files;

	public FileListAdapter( Run run, Context context, int resource, int textViewResourceId, String[] files ) {
		super( context, resource, textViewResourceId, files );
		this.run	= run;
		this.files	= files;
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) {

		View v;

		// Only a null convertView inflates a new row; the text and styling are set again every
		// time, so a recycled row shows the name at this position.
		if ( (v = convertView) == null ) {
			// inflate layout
			final LayoutInflater inflater = (LayoutInflater)run.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// With no parent given, the root layout params of the row are not applied.
			v = inflater.inflate( R.layout.listrowfile, null );
		}

		final	TextView	tv	= (TextView)v.findViewById( R.id.tvFileName );
				tv.setText( files[ position ] );
				tv.setTextSize( 20.0f );
				tv.setGravity( Gravity.CENTER );
				tv.setTextColor( Color.GREEN );

		return v;
	}

}
