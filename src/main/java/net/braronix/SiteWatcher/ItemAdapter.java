/*
 * Binds a shared list of Item objects to list rows built from R.layout.item, showing the enabled
 * checkbox, title, detected date, checked date with an optional counter, and an icon read from a
 * private app file. A checkbox click writes the new state into the Item in that same list and
 * hands it to ItemManager.updateEnabled.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {

	private Context context;
	private List<Item> items;
	private ItemManager imgr;
	private LayoutInflater inflater;

	public ItemAdapter(Context context, int textViewResourceId,
			List<Item> items, ItemManager mgr) {
		super(context, textViewResourceId, items);

		this.context = context;
		this.items = items;
		this.imgr = mgr;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows arrive holding the last item's content, so every view below is set on each
		// call, including clearing the icon.
		if (v == null) {
			v = inflater.inflate(R.layout.item, parent, false);
		}

		Item item = items.get(position);
		if (item != null) {
			CheckBox enableBox = v.findViewById(R.id.CheckEnabled);
			if (item.isEnabled()) {
				enableBox.setChecked(true);
			} else {
				enableBox.setChecked(false);
			}

			TextView title = v.findViewById(R.id.TextTitle);
			title.setText(item.getTitle());

			TextView detectedDate = v.findViewById(R.id.TextDetectedDate);
			detectedDate.setText(item.getDetectedDate());

			int freq = item.getFrequency();
			int cnt = item.getCounter();
			String counter = "";
			// For frequency 3 and counter 1 the suffix is " (1/3)"; frequency 0 or 1 leaves it
			// empty.
			if (freq > 1) {
				counter = " (" + cnt + "/" + freq + ")";
			}
			TextView checkedDate = v.findViewById(R.id.TextCheckedDate);
			checkedDate.setText(item.getCheckedDate() + counter);

			ImageView icon = v.findViewById(R.id.ImageIcon);
			String filename = item.getIconSource();
			if (filename.isEmpty()) {
				icon.setImageBitmap(null);
			} else {
				try {
					// Reads the file from the app's private storage; a missing or unreadable file
					// falls to the catch and clears the icon.
					FileInputStream fis = context.openFileInput(item.getIconSource());
					Bitmap b = BitmapFactory.decodeStream(fis);
					icon.setImageBitmap(b);
					fis.close();
				} catch (Exception muteException) {
					icon.setImageBitmap(null);
				}
			}

			// Each bind sets a new listener in place of the old one, so a recycled checkbox acts
			// on the position of the current row.
			enableBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// Fetches the item from the list at click time instead of reusing the one
					// bound above.
					Item i = items.get(position);
					if (cb.isChecked()) {
						i.setEnabled(true);
					} else {
						i.setEnabled(false);
					}
					imgr.updateEnabled(i);
				}
			});
		}

		return v;
	}

}
