/*
 * Exercises paging on the Lead list. Reaching the end loads the next page until a page brings
 * nothing, and a failed load waits for the next scroll before trying again. An expired list
 * reloads on resume. The tests poll the static flags Lead.no_more_items and Lead.loadingMoreItems
 * to know when a load has ended.
 */
package prireto.htc.desire.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Time;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LoadMoreTest extends AppCase {
	/* A scroll to the list's end, laid out as on screen. */
	private static void reachEnd(ListView list) {
		// Selecting the last row and then running frames lets the list lay out and report its end
		// as a real scroll would.
		list.setSelection(list.getCount() - 1);
		frames();
	}

	private static void frames() {
		// Runs 100 ms of main looper time, so queued layout and scroll callbacks fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void listEndLoadsNextPageUntilNothingNew() {
		ListView list = list(launch());
		reachEnd(list);
		// 25 rows: the first 20 plus the 5 left in the 25-post feed.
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
	public void failedLoadWaitsForTheNextScroll() throws Exception {
		ListView list = list(launch());
		AtomicInteger tries = new AtomicInteger();
		// This loopback socket accepts each connection and closes it at once, counting one try in
		// tries. A request that reaches it therefore gets no answer.
		try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						down.accept().close(); // the server can't be had
						tries.incrementAndGet();
					}
				} catch (Exception e) {
				}
			}).start();
			// The proxy port now leads to the dropping socket, so the next page load fails.
			System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
			reachEnd(list);
			waitUntil(() -> tries.get() > 0 && !Lead.loadingMoreItems.get());
			int failed = tries.get();
			// Twenty 50 ms sleeps, with frames between them, keep the end in view for about a
			// second. The try count must not move, which shows there is no automatic retry.
			for (int i = 0; i < 20; i++) { // a second, the list's end in sight
				Thread.sleep(50);
				frames();
			}
			assertEquals(failed, tries.get());
			reachEnd(list);
			waitUntil(() -> tries.get() > failed);
		}
		// The failed loads added no rows.
		assertEquals(20, list.getCount());
	}

	@Test
	public void expiredListReloadsOnResume() {
		ListView list = list(launch());
		feed.addPost(126, "Breaking", now + 60000);
		Drip.t = new Time(System.currentTimeMillis() - splash.EXPIRATION_TIME - 1000);
		// Pausing and resuming Drip after that backdating must reload the first page, which now
		// starts with the post just added.
		dripController.pause().resume();
		// The count stays at 20 because a fresh first page is shown; column 1 of the row is
		// matched against the new title.
		waitUntil(() -> list.getCount() == 20 && "Breaking".equals(((Cursor) list.getAdapter().getItem(0)).getString(1)));
	}
}
