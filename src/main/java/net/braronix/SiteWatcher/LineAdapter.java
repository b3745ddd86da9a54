/*
 * Shows a list of strings, one per row, in the TextLine view of the line layout.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LineAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	private List<String> lines;

	public LineAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.lines = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reuses a recycled row when one is given and inflates a new one otherwise; a null entry skips
	 * setting the text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.line, parent, false);

		String line = lines.get(position);
		if (line != null) {
			TextView textLine = (TextView)view.findViewById(R.id.TextLine);
			textLine.setText(line);
		}

		return view;
	}
}
