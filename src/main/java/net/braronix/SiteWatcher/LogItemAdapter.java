/*
 * Renders a check log as a list mixing two kinds of rows: date headers, marked by the item id
 * LogItemManager.DATE_ITEM, and entries for single checks. Titles and icon file names are looked
 * up by item id in maps filled once in the constructor, so later changes to the items show only
 * once a new adapter is built.
 */
package net.braronix.SiteWatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogItemAdapter extends ArrayAdapter<LogItem> {

	private Context context;
	private LayoutInflater inflater;
	private List<LogItem> logs;
	/**
	 * Keyed by item id; an id missing from the passed items yields a null title and a blank icon.
	 */
	private Map<Integer, String> titles;
	private Map<Integer, String> iconSources;

	public LogItemAdapter(Context context, int textViewResourceId, List<Item> items, List<LogItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.logs = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = new HashMap<Integer, String>();
		iconSources = new HashMap<Integer, String>();
		for (Item item : items) {
			titles.put(item.getId(), item.getTitle());
			iconSources.put(item.getId(), item.getIconSource());
		}
	}

	/**
	 * The two row kinds use different layouts, so a recycled view is reused only if it has the
	 * view unique to the needed layout, TextDate for headers or TextTime for entries; otherwise a
	 * new one is inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		LogItem log = logs.get(position);
		if (log.getItemId() == LogItemManager.DATE_ITEM) {

			view = convertView;
			if (view == null || view.findViewById(R.id.TextDate) == null)
				view = inflater.inflate(R.layout.log_date, parent, false);

			if (log != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(log.getCheckedDateSerial());
				TextView textDate = (TextView)view.findViewById(R.id.TextDate);
				// Headers show only the day of checkedDateSerial, in the device's long date
				// format.
				String dateText = DateFormat.getLongDateFormat(context).format(cal.getTime());
				textDate.setText(dateText);
			}
		}
		else {
			view = convertView;
			if (view == null || view.findViewById(R.id.TextTime) == null)
				view = inflater.inflate(R.layout.log_item, parent, false);

			if (log != null) {
				LinearLayout l = (LinearLayout)view.findViewById(R.id.layoutBackground);
				// No background for not updated, separate drawables for updated and redirected,
				// and the error drawable for any other result value.
				if (SiteWatcherConst.NOT_UPDATED.equals(log.getResult())) {
					l.setBackgroundResource(0);
				} else if (SiteWatcherConst.UPDATED.equals(log.getResult())) {
					l.setBackgroundResource(R.drawable.bg_log_updated);
				} else if (SiteWatcherConst.REDIRECTED.equals(log.getResult())) {
					l.setBackgroundResource(R.drawable.bg_log_redirected);
				} else {
					l.setBackgroundResource(R.drawable.bg_log_error);
				}
				
				TextView textTitle = (TextView)view.findViewById(R.id.TextTitle);
				textTitle.setText(titles.get(log.getItemId()));
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(log.getCheckedDateSerial());
				TextView textTime = (TextView)view.findViewById(R.id.TextTime);
				String timeText = DateFormat.format("kk:mm", cal).toString();
				textTime.setText(timeText);
				TextView textMessage = (TextView)view.findViewById(R.id.TextMessage);

				// Fixed strings cover the two ordinary results; redirects and errors show the
				// message stored with the log entry.
				if (SiteWatcherConst.NOT_UPDATED.equals(log.getResult())) {
					textMessage.setText(context.getText(R.string.message_not_updated));
				} else if (SiteWatcherConst.UPDATED.equals(log.getResult())) {
					textMessage.setText(context.getText(R.string.message_updated));
				} else {
					textMessage.setText(log.getMessage());
				}

				ImageView imageIcon = (ImageView)view.findViewById(R.id.ImageIcon);
				String iconSource = iconSources.get(log.getItemId());
				// The icon is opened from the app's private files and decoded on every bind; an
				// empty name or any failure to open or decode leaves the icon blank.
				if (iconSource == null || iconSource.isEmpty()) {
					imageIcon.setImageBitmap(null);
				} else {
					try {
						FileInputStream is = context.openFileInput(iconSource);
						Bitmap bmp = BitmapFactory.decodeStream(is);
						imageIcon.setImageBitmap(bmp);
						is.close();
					} catch (Exception e) {
						imageIcon.setImageBitmap(null);
					}
				}
			}
		}

		return view;
	}
}
