/*
 * Checks sharing and the ranking screen. signIn writes a Facebook id and token into shared
 * preferences, which the app takes as a signed-in user. Without them, sharing widget 11 only shows
 * a toast and the ranking screen shows its error view. When signed in, sharing shows the server's
 * message in a dialog. The ranking screen shows its cached list first, then the server's list with
 * rank badges. After a new user is signed in through Services, a refresh adds that user as one
 * more row.
 */
package com.obbera.reader;

import static com.obbera.reader.AppTestSupport.dialogWith;
import static com.obbera.reader.AppTestSupport.show;
import static com.obbera.reader.AppTestSupport.showWidget;
import static com.obbera.reader.AppTestSupport.startServer;
import static com.obbera.reader.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbera.reader.beans.Rank;
import com.obbera.reader.fragments.RankingFragment;
import com.obbera.reader.utils.Services;
import com.obbera.reader.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private Application app;

	@Before
	public void setUp() {
		startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private void signIn() {
		// Sets only the id and token values; no sign-in request reaches the server.
		Utils.saveToSharedPreferences(app, "MTREADER_SETTINGS_facebook_id", "1002");
		Utils.saveToSharedPreferences(app, "MTREADER_SETTINGS_facebook_token", "token-karim");
	}

	@Test
	public void sharingShowsTheServersMessage() {
		signIn();
		MainActivity activity = showWidget("11");
		activity.findViewById(R.id.action2).performClick();
		TextView message = dialogWith(R.id.textView).findViewById(R.id.textView);
		assertTrue(message.getText().toString().startsWith("Shared on Facebook."));
	}

	@Test
	public void sharingSignedOutOnlyToasts() {
		MainActivity activity = showWidget("11");
		activity.findViewById(R.id.action2).performClick();
		assertEquals("Sign in with Facebook to share", ShadowToast.getTextOfLatestToast());
	}

	private static ListAdapter ranks(PullToRefreshListView list) {
		// The inner ListView may wrap the adapter in a HeaderViewListAdapter when it has headers,
		// so the wrapped adapter is returned to index ranks from 0.
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String name(ListAdapter ranks, int position) {
		return ((Rank) ranks.getItem(position)).getFull_name();
	}

	@Test
	public void rankingShowsTheCacheThenTheServersOrderWithBadgesAndRefreshes() {
		signIn();
		// The cache key is the request URL, so this entry is what the screen shows before the
		// server answers.
		Utils.saveToSharedPreferences(app, "http://api.service.example/service.php/api/BWClassement",
				"{\"response\":{\"Classement\":[{\"fb_id\":\"9\",\"first_name\":\"Cached\",\"last_name\":\"User\",\"score\":1,\"fb_sexe\":\"male\"}]}}");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RankingFragment ranking = new RankingFragment();
		Utils.switchContent(activity.getSupportFragmentManager(), ranking, "fragment_tag_ranking", true, false);
		activity.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView list = activity.findViewById(R.id.ranking);
		assertEquals("Cached User", name(ranks(list), 0));

		// Waits for at least four rows and a first row other than the cached one, since the badge
		// checks below read rows 0 to 3.
		waitFor(() -> ranks(list).getCount() >= 4 && !"Cached User".equals(name(ranks(list), 0)));
		ListAdapter ranks = ranks(list);
		assertEquals("Youssef Alaoui", name(ranks, 0));
		// Badges run downward: row 0 gets rank_4 and row 3 gets rank_1.
		int[] badges = { R.drawable.rank_4, R.drawable.rank_3, R.drawable.rank_2, R.drawable.rank_1 };
		for (int i = 0; i < badges.length; i++) {
			View row = ranks.getView(i, null, list.getRefreshableView());
			assertEquals(badges[i], shadowOf(row.findViewById(R.id.rank_container).getBackground()).getCreatedFromResId());
		}

		int before = ranks.getCount();
		// Registers a new user with the server, so the refresh below must bring back exactly one
		// more row.
		Services.signIn(app, "1010", "token-new", "new.user", "New", "User", "new@example.com", "new@example.com", "male", "");
		ranking.onRefresh(list);
		waitFor(() -> ranks(list).getCount() == before + 1);
		boolean listed = false;
		for (int i = 0; i < ranks(list).getCount(); i++)
			listed |= "New User".equals(name(ranks(list), i));
		assertTrue(listed);
	}

	@Test
	public void rankingSignedOutShowsTheErrorView() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity, new RankingFragment());
		waitFor(() -> activity.findViewById(R.id.myTextView).getVisibility() == View.VISIBLE);
	}
}
