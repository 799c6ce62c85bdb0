package se.quararo.tvguide;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here: the guide server stand-in serves today's guide,
 * the country URL points at it, Alpha TV and Beta TV are the saved favourites, and NowOn (the
 * launcher) is started. Prints what the screen lists, in both views.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		GuideFixture guide = new GuideFixture();
		System.out.println("Guide server stand-in: " + guide.server.url() + " serving " + guide.folder);
		guide.configure(RuntimeEnvironment.getApplication(), "alpha.example;beta.example");
		NowOn nowOn = GuideDataTest.startNowOn(Robolectric.buildActivity(NowOn.class));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		print(nowOn, "Now On", R.id.programShowingTime, R.id.programTitle, R.id.progChannelName,
				R.id.programDescription);
		shadowOf(nowOn).clickMenuItem(Menu.FIRST + 7);
		print(nowOn, "Now and soon", R.id.cProgChannelName, R.id.cProgramShowTime1, R.id.cProgramTitle1,
				R.id.cProgramShowTime2, R.id.cProgramTitle2, R.id.cProgramShowTime3, R.id.cProgramTitle3);
		guide.server.stop();
	}

	private static void print(NowOn nowOn, String view, int... ids) {
		System.out.println("== " + view + ": " + GuideDataTest.text(nowOn.getWindow().getDecorView(), R.id.WhatsOnTtitle)
				+ ", " + GuideDataTest.text(nowOn.getWindow().getDecorView(), R.id.WhatsOnTimeDate));
		ListView list = nowOn.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : ids) {
				line.append(GuideDataTest.text(row, id)).append(" | ");
			}
			System.out.println(line);
		}
	}
}
