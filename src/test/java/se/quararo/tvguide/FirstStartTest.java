/*
 * Checks NowOn on a first start with nothing configured. It sends the user to the settings screen,
 * and both the favourites button and the menu item only show a toast.
 */
package se.quararo.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Test
	public void firstStartOpensSettingsAndFavouritesOnlyToast() {
		NowOn activity = Robolectric.buildActivity(NowOn.class).setup().get();
		// setup() runs the activity through onResume, so the settings screen has already been
		// requested.
		assertEquals(EditPreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(activity.getString(R.string.MsgConfigureToast), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.MsgConfigure),
				((TextView) activity.findViewById(android.R.id.empty)).getText().toString());

		activity.findViewById(R.id.WhatsOnFavoriteButton).performClick();
		assertEquals(activity.getString(R.string.MsgConfigureFirstToast), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
		assertEquals(activity.getString(R.string.MsgConfigureToast), ShadowToast.getTextOfLatestToast());
		// One toast comes at start, one from the button and one from the menu item.
		assertEquals(3, ShadowToast.shownToastCount());
		// The settings intent was already taken, so null shows that neither click started an
		// activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
