package prireto.samsung.galaxy.y;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import java.sql.Time;

import org.junit.Test;

public class LoadMoreTest extends AppCase {
	private static void reachEnd(ListView list) {
		shadowOf(list).getOnScrollListener().onScroll(list, list.getCount() - 8, 8, list.getCount());
	}

	@Test
	public void listEndLoadsNextPageUntilNothingNew() {
		ListView list = list(launch());
		reachEnd(list);
		waitUntil(() -> list.getCount() == 25);
		Cursor last = (Cursor) list.getAdapter().getItem(24);
		assertEquals("Drip 1", last.getString(last.getColumnIndex("item")));
		assertFalse(Lead.no_more_items);
		reachEnd(list); // the third page brings nothing
		waitUntil(() -> Lead.no_more_items && !Lead.loadingMoreItems.get());
		reachEnd(list);
		assertFalse(Lead.loadingMoreItems.get());
		assertEquals(25, list.getCount());
	}

	@Test
	public void expiredListReloadsOnResume() {
		ListView list = list(launch());
		feed.addPost(126, "Breaking", now + 60000);
		Drip.t = new Time(System.currentTimeMillis() - splash.EXPIRATION_TIME - 1000);
		dripController.pause().resume();
		waitUntil(() -> "Breaking".equals(((Cursor) list.getAdapter().getItem(0)).getString(1)));
		assertEquals(20, list.getCount());
	}
}
