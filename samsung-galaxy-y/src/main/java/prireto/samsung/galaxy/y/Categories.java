/*
 * Lists the popular drips stored under DripsProvider.POPULAR_URI and refills them from a feed in
 * the background. Each of the three buttons of Drip.pop_bar reloads with the intent of a Drip tab.
 * That intent's "category" extra picks the highlighted button, and its "site_name" is the feed.
 * The bar shows only while this activity is resumed. Drip's loading dialog is dismissed when a
 * load ends, or on resume if it has already ended.
 */
package prireto.samsung.galaxy.y;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

/* The Popular tab: the popular drips of the week, the month or all time (highlights). */
public class Categories extends ListActivity {
	private TextView[] bar;
	private LoadTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The provider registers this cursor for changes on POPULAR_URI, so rows written by the
		// task show up without a new adapter.
		setListAdapter(Lead.listAdapter(this, getContentResolver().query(DripsProvider.POPULAR_URI, null, null, null, "_id ASC")));
		bar = new TextView[] {(TextView) Drip.pop_bar.findViewById(R.id.weekly),
				(TextView) Drip.pop_bar.findViewById(R.id.monthly), (TextView) Drip.pop_bar.findViewById(R.id.highlights)};
		for (int i = 0; i < bar.length; i++) {
			// Buttons 0, 1 and 2 map to tab entries 4, 5 and 6, so this offset must follow the
			// order of Drip.tabs.
			final int entry = 4 + i; // Drip.tabs: Weekly, Monthly, Highlights
			bar[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					load(Drip.tabs.get(entry).getIntent());
				}
			});
		}
		load(getIntent());
	}

	private void load(Intent intent) {
		// A missing "category" selects button 0; category i highlights button i.
		int category = intent.getIntExtra("category", 0);
		for (int i = 0; i < bar.length; i++)
			bar[i].setSelected(i == category);
		// Each tap starts a new task, and task keeps only the newest, which is the one onResume
		// checks.
		task = (LoadTask) new LoadTask().execute(intent.getStringExtra("site_name"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Drip.pop_bar.setVisibility(View.VISIBLE);
		// shown again: the list is there, the loading dialog of Drip goes
		if (task.getStatus() == AsyncTask.Status.FINISHED && Drip.dialog != null)
			Drip.dialog.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		Drip.pop_bar.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Lead.openDrip(this, DripsProvider.POPULAR_URI, position);
	}

	private class LoadTask extends AsyncTask<String, Void, Object> {
		protected Object doInBackground(String... url) {
			try {
				String feed = new serverCom().getAns(url[0], "", "");
				// NO_FEED (an error status or an empty answer) leaves the stored rows alone; any
				// other answer replaces the whole popular list.
				if (!feed.equals(serverCom.NO_FEED))
					Lead.parseInto(getApplicationContext(), feed, DripsProvider.POPULAR_URI, new downloadMan(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs even when the fetch failed, so the dialog never stays up.
		 */
		protected void onPostExecute(Object result) {
			if (Drip.dialog != null)
				Drip.dialog.dismiss();
		}
	}
}
