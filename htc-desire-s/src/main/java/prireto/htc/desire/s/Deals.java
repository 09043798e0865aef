/*
 * Deals tab list. A background task downloads the feed at the "site_name" extra, splits it on
 * <item> and keeps the title, link and description of each item. A tap opens the item's link with
 * ACTION_VIEW.
 */
package prireto.htc.desire.s;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/* The Deals tab: the deals feed's titles and descriptions; a tap opens the deal. */
public class Deals extends ListActivity {
	/**
	 * Backs the SimpleAdapter; it is only filled on the main thread, in onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> deals = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setListAdapter(new SimpleAdapter(this, deals, R.layout.deal_row,
				new String[] {"title", "description"}, new int[] {android.R.id.text1, android.R.id.text2}));
		new LoadTask().execute(getIntent().getStringExtra("site_name"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes deals directly, because the adapter holds this same list.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deals.get(position).get("link"))));
	}

	private class LoadTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		protected ArrayList<HashMap<String, String>> doInBackground(String... url) {
			ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
			try {
				String[] items = Home.splitter(new serverCom().getAns(url[0], "", ""), "<item>");
				// Index 0 is the text before the first <item>, so it is skipped.
				for (int i = 1; i < items.length; i++) {
					HashMap<String, String> deal = new HashMap<String, String>();
					// Lead.tag gives "" for a missing element.
					for (String name : new String[] {"title", "link", "description"})
						deal.put(name, Lead.tag(items[i], name));
					found.add(deal);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After an IOException the list comes back empty and no rows are shown.
			return found;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> found) {
			deals.addAll(found);
			((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
}
