/*
 * Runs NowOn and the favourites dialog against the day and channel files that GuideFixture serves.
 * Favourites are toggled, reloaded and saved, and the Now On list keeps only programmes not yet
 * ended, in start order. Now and Soon shows three titles per favourite, and a reload can be
 * cancelled and run again. Loaders post their results to the main looper, so each check first
 * waits for the load thread, then idles the looper until the progress dialog closes.
 */
package se.quararo.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {
	private GuideFixture guide;

	@Before
	public void serveGuide() throws Exception {
		guide = new GuideFixture();
	}

	@After
	public void stopServer() {
		guide.server.stop();
	}

	/**
	 * Waits at most ten seconds for the load thread. It then idles the main looper until the
	 * dialog closes, and lets the icon worker finish so the rows hold their icons.
	 */
	static NowOn startNowOn(ActivityController<NowOn> controller) throws InterruptedException {
		NowOn activity = controller.setup().get();
		activity.loadThread.join(10000);
		GuideFixture.idleUntil(() -> !activity.progressDialog.isShowing());
		GuideFixture.waitForIcons();
		return activity;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesListChannelsTogglesSavesAndReloads() throws Exception {
		guide.configure(RuntimeEnvironment.getApplication(), "");
		NowOn nowOn = startNowOn(Robolectric.buildActivity(NowOn.class));
		nowOn.findViewById(R.id.WhatsOnFavoriteButton).performClick();
		// Robolectric only records the started intent, so the dialog is built from it by hand.
		Intent intent = shadowOf(nowOn).getNextStartedActivityForResult().intent;
		FavouritesDlg dialog = Robolectric.buildActivity(FavouritesDlg.class, intent).setup().get();
		GuideFixture.idleUntil(() -> !dialog.progressDialog.isShowing());
		ListView list = dialog.getListView();
		// The channel file lists three channels, and they appear in the order of NAMES.
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(GuideFixture.NAMES[i], dialog.channels.get(i).getName());
		}
		assertEquals("Beta TV", text(list.getChildAt(1), R.id.channel_name));

		// Tapping a row and tapping its check box both toggle it: Alpha and Gamma turn on and Beta
		// stays off.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.getChildAt(2).findViewById(R.id.channelSelected).performClick();
		assertTrue(dialog.channels.get(0).getFavorite());
		assertFalse(dialog.channels.get(1).getFavorite());
		assertTrue(dialog.channels.get(2).getFavorite());
		// Menu item 4 makes Beta a favourite as well, and item 5 takes Alpha off.
		shadowOf(dialog).clickMenuItem(4);
		assertTrue(dialog.channels.get(1).getFavorite());
		shadowOf(dialog).clickMenuItem(5);
		assertFalse(dialog.channels.get(0).getFavorite());
		list.performItemClick(list.getChildAt(1), 1, 1);

		// The new channel file lists only Delta, with Alpha's icon file as its icon.
		guide.write("channels.xml.gz", "<tv><channel id=\"delta.example\"><display-name>Delta TV</display-name>"
				+ "<icon src=\"" + guide.server.url() + "alpha.example.png\"/></channel></tv>");
		GuideFixture.waitForIcons();
		// Holding the main queue's lock blocks the reload thread as soon as it posts, so the list
		// can be checked mid-reload.
		synchronized (Looper.getMainLooper().getQueue()) {
			shadowOf(dialog).clickMenuItem(3);
			// Waits until a thread with a FavouritesDlg frame is blocked on that lock.
			GuideFixture.idleUntil(() -> GuideFixture.waitsForMainQueue(FavouritesDlg.class));
			// The list view and its adapter must agree on the row count while the reload is held.
			assertEquals(list.getAdapter().getCount(), list.getCount());
		}
		// Once the lock is released, the reload ends with Delta as the only channel.
		GuideFixture.idleUntil(() -> !dialog.progressDialog.isShowing() && dialog.channels.size() == 1);
		assertEquals("Delta TV", dialog.channels.get(0).getName());
		list.performItemClick(list.getChildAt(0), 0, 0);

		dialog.findViewById(R.id.btnSaveFavo).performClick();
		// Only Delta is saved, the one channel the reloaded file lists.
		assertEquals("delta.example", PreferenceManager.getDefaultSharedPreferences(dialog)
				.getString("FAVORITE_CHANNELS", null));
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void nowOnListsProgrammesNotYetEndedSortedByStart() throws Exception {
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example;beta.example;gamma.example");
		// A limit of 10 cuts "The day in short words with weather" to its first ten characters
		// plus " ...", which gives "The day in ...".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("max_prg_description_length", "10").commit();
		NowOn activity = startNowOn(Robolectric.buildActivity(NowOn.class));
		assertEquals(activity.getString(R.string.message_could_not_load, "Gamma TV"),
				ShadowToast.getTextOfLatestToast());
		ListView list = activity.getListView();
		// Each channel's first programme ended before now and is left out. Beta starts ten minutes
		// after Alpha, so the rows interleave: news at -60 and -50 minutes, movie at +30 and +40,
		// and so on.
		String[] titles = { "Alpha news", "Beta news", "Alpha movie", "Beta movie", "Alpha sports",
				"Beta sports", "Alpha late", "Beta late" };
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((Programme) list.getItemAtPosition(i)).getTitle());
		}

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alpha news", text(row, R.id.programTitle));
		assertEquals(guide.time(-60) + " - " + guide.time(30), text(row, R.id.programShowingTime));
		assertEquals("Alpha TV", text(row, R.id.progChannelName));
		assertEquals("The day in ...", text(row, R.id.programDescription));
		assertEquals("News", text(row, R.id.programCategory));

		ImageView icon = list.getChildAt(0).findViewById(R.id.progChannelIcon);
		// The served icons are 16 by 16, so width 16 shows the downloaded icon reached the row.
		assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void nowOnWithoutFavouritesShowsError() throws Exception {
		// With no favourites nothing is loaded and the list stays empty.
		guide.configure(RuntimeEnvironment.getApplication(), "");
		NowOn activity = startNowOn(Robolectric.buildActivity(NowOn.class));
		assertEquals(0, activity.getListView().getCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No favorites channels found"));
	}

	@Test
	public void nowAndSoonShowsEachFavouriteWithNextThree() throws Exception {
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example;beta.example;gamma.example");
		// Gamma's day file now holds one programme that ended a minute ago.
		guide.write(GuideFixture.dayFile(GuideFixture.KEYS[2]), "<tv>" + GuideFixture.programme(GuideFixture.KEYS[2],
				guide.now - 90 * GuideFixture.MINUTE, guide.now - GuideFixture.MINUTE, "<title>Gamma ended</title>") + "</tv>");
		NowOn activity = startNowOn(Robolectric.buildActivity(NowOn.class));
		Menu menu = new RoboMenu(activity);
		// The options menu is built by hand so its title can be read before and after the switch.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_now_and_soon), menu.findItem(Menu.FIRST + 7).getTitle());

		shadowOf(activity).clickMenuItem(Menu.FIRST + 7);
		ListView list = activity.getListView();
		// There is one row per favourite, Gamma included.
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Beta TV", text(row, R.id.cProgChannelName));
		assertEquals("Beta news", text(row, R.id.cProgramTitle1));
		assertEquals("Beta movie", text(row, R.id.cProgramTitle2));
		assertEquals("Beta sports", text(row, R.id.cProgramTitle3));
		assertEquals(guide.time(40), text(row, R.id.cProgramShowTime2));
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.menu_nowon), menu.findItem(Menu.FIRST + 7).getTitle());

		// Gamma's programmes have all ended: a long-press on its row opens nothing.
		list.setSelection(2);
		// Idling lays out the list after the selection; getChildAt counts from the first visible
		// row, hence the subtraction.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(2 - list.getFirstVisiblePosition()).performLongClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A channel id missing from the empty channel map leaves the row's first title hidden.
		ProgramItem unknown = new ProgramItem(null);
		unknown.channelId = "delta.example";
		View unknownRow = new ProgramAdapter(activity, new ChannelKeyMap(), new ArrayList<>(Arrays.asList(unknown)),
				TvDataRegistryHolder.instance.getIconHolder()).getView(0, null, list);
		assertEquals(View.GONE, unknownRow.findViewById(R.id.cProgramTitle1).getVisibility());
	}

	@Test
	public void reloadLoadsAgainAndCancelInterruptsIt() throws Exception {
		// With Alpha alone, its four programmes not yet ended fill the list.
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example");
		NowOn activity = startNowOn(Robolectric.buildActivity(NowOn.class));
		assertEquals(4, activity.getListView().getCount());
		// The new day file holds one programme, Alpha replay, running ten minutes from now.
		// Clearing the cache makes the reload fetch it.
		guide.write(GuideFixture.dayFile(GuideFixture.KEYS[0]), "<tv>" + GuideFixture.programme(GuideFixture.KEYS[0],
				guide.now, guide.now + 10 * GuideFixture.MINUTE, "<title>Alpha replay</title>") + "</tv>");
		FileCache.clearCache();

		// Holding the main queue stops the loader at its first status message, so the cancel
		// comes before any loading.
		synchronized (Looper.getMainLooper().getQueue()) {
			shadowOf(activity).clickMenuItem(Menu.FIRST + 5);
			GuideFixture.idleUntil(() -> GuideFixture.waitsForMainQueue(NowOn.class));
			// The list must only change where it is told of the change.
			assertEquals(activity.getListView().getAdapter().getCount(), activity.getListView().getCount());
			// Cancelling the progress dialog while the loader is blocked interrupts it.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.loadThread.join(10000);
		GuideFixture.idleUntil(() -> !activity.progressDialog.isShowing());
		assertEquals(activity.getString(R.string.message_loading_interupted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getListView().getCount());

		// A second reload, left to run, shows only Alpha replay.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 5);
		activity.loadThread.join(10000);
		GuideFixture.idleUntil(() -> !activity.progressDialog.isShowing());
		assertEquals(1, activity.getListView().getCount());
		assertEquals("Alpha replay", ((Programme) activity.getListView().getItemAtPosition(0)).getTitle());
	}

	@Test
	public void exitFinishesNowOn() throws Exception {
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example");
		NowOn activity = startNowOn(Robolectric.buildActivity(NowOn.class));
		// Menu.FIRST + 4 finishes the activity.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 4);
		assertTrue(activity.isFinishing());
	}
}
