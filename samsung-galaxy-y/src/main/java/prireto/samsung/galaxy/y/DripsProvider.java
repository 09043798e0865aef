/*
 * Stores drips in one SQLite database with two tables of identical columns, latest and popular.
 * The first path segment of the content URI names the table. Queries register for changes on their
 * URI, and insert and delete notify that URI, so list cursors follow new rows. update sends no
 * notification.
 */
package prireto.samsung.galaxy.y;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/* The drips of each list (the latest list, the popular list), one table a list. */
public class DripsProvider extends ContentProvider {
	public static final String AUTHORITY = "prireto.samsung.galaxy.y.drips";
	public static final Uri LATEST_URI = Uri.parse("content://" + AUTHORITY + "/latest");
	public static final Uri POPULAR_URI = Uri.parse("content://" + AUTHORITY + "/popular");

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "drips.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The columns match the keys that Lead.parseInto puts; fileName stays null when no
				// thumbnail was saved.
				for (String list : new String[] {"latest", "popular"})
					db.execSQL("CREATE TABLE " + list + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT, link TEXT, "
							+ "post_link TEXT, post_id TEXT, post_date TEXT, post_credit TEXT, \"desc\" TEXT, "
							+ "data_encoded TEXT, thumb_url TEXT, flag INTEGER, fileName TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private String table(Uri uri) {
		// The segment is used as the table name as it stands, so .../latest gives latest; a URI
		// with no path throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Lets this cursor hear notifyChange calls made on the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// desc is an SQL keyword: the column's name goes quoted
		if (values.containsKey("desc")) {
			// For example {desc: "x"} becomes {"desc" quoted: "x"} before the insert.
			values.put("\"desc\"", values.getAsString("desc"));
			values.remove("desc");
		}
		// SQLiteDatabase.insert gives -1 on failure, so the returned URI then ends in /-1.
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same directory MIME type, whichever table it names.
		return "vnd.android.cursor.dir/vnd.prireto.drip";
	}
}
