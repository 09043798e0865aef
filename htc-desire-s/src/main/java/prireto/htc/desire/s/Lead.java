/*
 * Home tab list over the latest table. Reaching the end of the list fetches the next feed page on
 * a background task, with loadingMoreItems allowing one fetch at a time. loadItems keeps the page
 * count and sets no_more_items once a page adds nothing. parseInto turns RSS items into rows,
 * skipping stored post ids and downloading thumbnails.
 */
package prireto.htc.desire.s;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.util.concurrent.atomic.AtomicBoolean;

/* The Home tab: the latest drips. */
public class Lead extends ListActivity {
	/**
	 * onScroll sets it with compareAndSet so only one load starts; LoadTask clears it once the
	 * page is in.
	 */
	public static AtomicBoolean loadingMoreItems = new AtomicBoolean(false);
	public static boolean no_more_items = false;
	public static int page = 0; // pages of the latest feed in the list; 0 until the first page is loaded
	public static boolean rateDialogShown = false;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cursor = getContentResolver().query(DripsProvider.LATEST_URI, null, null, null, "_id ASC");
		setListAdapter(listAdapter(this, cursor));
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// onScroll fires many times at the end of the list. totalCount > 0 keeps an empty list
			// from triggering it, and compareAndSet lets only the first call start a task.
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
				// the list's end loads the next page
				if (totalCount > 0 && firstVisible + visibleCount >= totalCount && !no_more_items
						&& loadingMoreItems.compareAndSet(false, true))
					new LoadTask().execute(false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// the list is shown: the loading dialog of Drip goes
		if (Drip.dialog != null)
			Drip.dialog.dismiss();
		// Drip.t marks the last refresh; it is reset before the task starts, so later resumes
		// within the window do not start another refresh.
		if (Drip.t != null && System.currentTimeMillis() - Drip.t.getTime() > splash.EXPIRATION_TIME) {
			Drip.t = new Time(System.currentTimeMillis());
			new LoadTask().execute(true);
		}
		if (splash.showSettingsScreen) {
			splash.showSettingsScreen = false;
			startActivity(new Intent().setClass(this, SettingsMenu.class));
		}
		// rateAction must be 99, and either enough drips were opened or the app was shared;
		// rateDialogShown limits the dialog to once while the process lives.
		if (!rateDialogShown && splash.rateAction != null && splash.rateAction == 99
				&& (splash.articlesViewed >= splash.rateAppThreshold || splash.doneAndroidShare)) {
			rateDialogShown = true;
			showDialog(splash.rateAppDialog);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the next launch loads the first page again
		page = 0;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String version = "Error";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		// a dialog of a tab's activity needs the window of the TabActivity
		return splash.createRateDialog(id, getParent(), version);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openDrip(this, DripsProvider.LATEST_URI, position);
	}

	static void openDrip(Activity activity, Uri list, int position) {
		splash.articlesViewed++;
		activity.startActivity(new Intent().setClass(activity, Home.class).setData(list)
				.putExtra("position", position).putExtra("origin", Home.ORIGIN_LIST));
	}

	/* The rows of a list: title, date, thumbnail and flag. */
	static SimpleCursorAdapter listAdapter(Context context, Cursor cursor) {
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.drip_row, cursor,
				new String[] {"item", "post_date", "fileName", "flag"},
				new int[] {R.id.row_title, R.id.row_date, R.id.row_thumb, R.id.row_flag});
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int column) {
				if (view.getId() == R.id.row_thumb) {
					// A null fileName or a file that fails to decode falls back to the app icon.
					Bitmap thumb = cursor.isNull(column) ? null : BitmapFactory.decodeFile(cursor.getString(column));
					if (thumb != null)
						((ImageView) view).setImageBitmap(thumb);
					else
						((ImageView) view).setImageResource(R.drawable.icon);
					return true;
				}
				if (view.getId() == R.id.row_flag) {
					int flag = cursor.getInt(column);
					// Flags 1 and 2 each get their own color; any other value gets the third.
					view.setBackgroundColor(flag == 1 ? 0xFFFFA200 : flag == 2 ? 0xFF9FD321 : 0xFFDCE0E4);
					return true;
				}
				return false;
			}
		});
		return adapter;
	}

	/* Fetches the latest feed's first page (replacing the list) or its next page (appending). */
	public static void loadItems(Context c, downloadMan dm, serverCom scom, boolean replaceFirstPage) {
		// Example: page 0 or a replace gives 1 and the bare feed URL; page 3 gives 4 and
		// "&paged=4".
		int next = replaceFirstPage || page == 0 ? 1 : page + 1;
		try {
			splash.lead_feed = scom.getAns(next == 1 ? splash.late_site_name : splash.late_site_name + "&paged=" + next, "", "");
		} catch (IOException e) {
			e.printStackTrace();
			// A null lead_feed tells callers the fetch failed; page is unchanged, so the next
			// scroll asks for the same page.
			splash.lead_feed = null;
			return;
		}
		if (splash.lead_feed.equals(serverCom.NO_FEED))
			return;
		// Only page 1 replaces the table; later pages append. A page with no new post ids ends
		// paging.
		if (parseInto(c, splash.lead_feed, DripsProvider.LATEST_URI, dm, next == 1) == 0)
			no_more_items = true;
		page = next;
	}

	/* Puts the items of an RSS answer into a list's rows; gives how many were not there yet. */
	static int parseInto(Context c, String feed, Uri list, downloadMan dm, boolean replace) {
		ContentResolver cr = c.getContentResolver();
		if (replace)
			cr.delete(list, null, null);
		String[] items = Home.splitter(feed, "<item>");
		int added = 0;
		for (int i = 1; i < items.length; i++) {
			String postId = tag(items[i], "post-id");
			// A post id already in this list's table skips the item, so overlapping pages add no
			// duplicates; a missing post-id is looked up as "".
			Cursor known = cr.query(list, new String[] {"_id"}, "post_id = ?", new String[] {postId}, null);
			boolean isNew = known.getCount() == 0;
			known.close();
			if (!isNew)
				continue;
			ContentValues values = new ContentValues();
			values.put("item", tag(items[i], "title"));
			values.put("link", tag(items[i], "link"));
			values.put("post_link", tag(items[i], "guid"));
			values.put("post_id", postId);
			values.put("post_date", tag(items[i], "pubDate"));
			values.put("post_credit", tag(items[i], "dc:creator"));
			values.put("desc", tag(items[i], "description"));
			values.put("data_encoded", tag(items[i], "content:encoded").replace("<![CDATA[", "").replace("]]>", ""));
			// A missing flag is 0; a non-numeric one throws NumberFormatException.
			values.put("flag", tag(items[i], "flag").length() > 0 ? Integer.parseInt(tag(items[i], "flag")) : 0);
			String[] enclosure = Home.splitter(items[i], "<enclosure url=\"");
			// The thumbnail URL is the text between <enclosure url=" and the next quote, or ""
			// when there is none.
			String thumbUrl = enclosure.length > 1 ? Home.validator(Home.splitter(enclosure[1], "\"")[0]) : "";
			values.put("thumb_url", thumbUrl);
			if (thumbUrl.length() > 0) {
				String fileName = splash.THUMBNAIL_PATH + postId;
				// A file already saved under THUMBNAIL_PATH plus the post id is reused; otherwise
				// it is downloaded, with the path given relative to splash.PATH, which
				// DownloadFromUrl adds back. fileName stays unset if the download fails.
				if (new File(fileName).exists() || dm.DownloadFromUrl(thumbUrl, fileName.substring(splash.PATH.length())))
					values.put("fileName", fileName);
			}
			cr.insert(list, values);
			added++;
		}
		return added;
	}

	static String tag(String item, String name) {
		// Example: for "title", "<title>A</title>" gives A after validator; a missing opening tag
		// gives "". Only the first occurrence is read.
		String[] parts = Home.splitter(item, "<" + name + ">");
		return parts.length < 2 ? "" : Home.validator(Home.splitter(parts[1], "</" + name + ">")[0]);
	}

	private class LoadTask extends AsyncTask<Boolean, Void, Object> {
		protected Object doInBackground(Boolean... replace) {
			// A replace hands the refresh to splash.setOnline; a next-page load calls loadItems
			// and then frees loadingMoreItems.
			if (replace[0])
				splash.setOnline(getApplicationContext(), new serverCom(), true, true);
			else {
				loadItems(getApplicationContext(), new downloadMan(), new serverCom(), false);
				loadingMoreItems.set(false);
			}
			return null;
		}
	}
}
