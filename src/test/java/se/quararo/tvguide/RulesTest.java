/*
 * Checks separate rules: how categories give a genre and a category line, and what the guide
 * parser keeps or rejects. It also covers how favourite keys are stored, which cached files are
 * removed at start, that a cut-short download is not cached, and that icon requests do not block
 * their caller.
 */
package se.quararo.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static Programme programme(String... categories) {
		Programme programme = new Programme();
		for (String category : categories) {
			programme.addCategory(category);
		}
		return programme;
	}

	@Test
	public void categoryTextLeavesOutGenreWordsAndGenreIsFound() {
		// "movie" becomes the genre and is left out of the line. "Film" alone stays in the line
		// and still gives the movie genre.
		assertEquals("Drama", programme("movie", "Drama").getCategoryText());
		assertEquals("movie", programme("movie", "Drama").getGenre());
		assertEquals("Film", programme("Film").getCategoryText());
		assertEquals("movie", programme("Film").getGenre());
		// "Movies" is dropped from the line but gives no genre.
		assertEquals("News", programme("Movies", "News").getCategoryText());
		assertNull(programme("Movies", "News").getGenre());
		// The remaining categories are joined with " / ".
		assertEquals("Comedy / Family", programme("Comedy", "series", "Family").getCategoryText());
		assertEquals("series", programme("Comedy", "series", "Family").getGenre());
		assertEquals("Football", programme("sports", "Football").getCategoryText());
		assertEquals("sports", programme("sports", "Football").getGenre());
	}

	@Test
	public void parserReadsChannelsProgrammesAndEncodingAndRejectsMalformedFiles() {
		SaxGuideParser parser = new SaxGuideParser();
		// The second channel has no id and is dropped, so only "a" remains.
		ChannelKeyMap channels = parser.parseChannels(new ByteArrayInputStream(("<?xml version=\"1.0\"?><tv>"
				+ "<channel id=\"a\"><display-name>A</display-name><base-url>http://feed/</base-url>"
				+ "<icon src=\"http://icons/a.png\"/></channel><channel><display-name>No id</display-name></channel>"
				+ "</tv>").getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, channels.size());
		assertEquals("A", channels.get("a").getName());
		assertEquals("http://feed/", channels.get("a").getFeedUrl());
		assertEquals("http://icons/a.png", channels.get("a").getIconUrl());

		// The bytes are written in the declared ISO-8859-1, and the accented title is read back
		// intact.
		ProgrammeList programmes = parser.parsePrograms(new ByteArrayInputStream(("<?xml version=\"1.0\" "
				+ "encoding=\"ISO-8859-1\"?>\n<tv><programme start=\"20240101200000 +0000\" "
				+ "stop=\"20240101210000 +0000\" channel=\"a\"><title>S\u00e5nger</title>"
				+ "<episode-num system=\"xmltv_ns\">1.2.</episode-num></programme>"
				+ "<programme start=\"20240101210000 +0000\" channel=\"a\"><title>No stop</title></programme>"
				+ "</tv>").getBytes(StandardCharsets.ISO_8859_1)));
		// The programme without a stop time is dropped.
		assertEquals(1, programmes.size());
		assertEquals("S\u00e5nger", programmes.get(0).getTitle());
		assertNull(programmes.get(0).getEpisodeNum());
		// 20:00 to 21:00 is 3,600,000 ms.
		assertEquals(3600000, programmes.get(0).getStop().getTime() - programmes.get(0).getStart().getTime());

		// For unclosed XML, both parsers return null.
		assertNull(parser.parsePrograms(new ByteArrayInputStream("<tv><programme>".getBytes())));
		assertNull(parser.parseChannels(new ByteArrayInputStream("<tv><channel></tv>".getBytes())));
	}

	@Test
	public void favouriteKeysRoundTripThroughThePreferences() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GuideFixture guide = new GuideFixture();
		// The empty entries from the doubled and trailing semicolons are skipped.
		guide.configure(context, "gamma.example;;alpha.example;");
		TvDataRegistryHolder.instance.setFileCache(new FileCache());
		TvDataMaintainer maintainer = new TvDataMaintainer(context);
		maintainer.refreshSettings();
		ChannelKeyMap channels = maintainer.loadChannels(false);
		assertTrue(channels.get("alpha.example").getFavorite());
		assertFalse(channels.get("beta.example").getFavorite());
		assertTrue(channels.get("gamma.example").getFavorite());

		// After Gamma is staged off and committed, only Alpha stays in the stored string.
		maintainer.stageFavorite("gamma.example", false);
		maintainer.commitFavorites();
		assertEquals("alpha.example", PreferenceManager.getDefaultSharedPreferences(context)
				.getString("FAVORITE_CHANNELS", null));
		// A fresh maintainer reads the stored string, so the change persists.
		TvDataMaintainer next = new TvDataMaintainer(context);
		next.refreshSettings();
		assertFalse(next.loadChannels(false).get("gamma.example").getFavorite());
		guide.server.stop();
	}

	@Test
	public void cacheStartRemovesFilesOlderThanTwoDaysButKeepsChannelsAndIcons() throws Exception {
		FileCache.clearCache();
		// The folder is found through FileCache's private static storageDir.
		File folder = new File(ReflectionHelpers.getStaticField(FileCache.class, "storageDir") + "/data/.whatsontv/");
		folder.mkdirs();
		long old = System.currentTimeMillis() - 3 * 86400000L;
		String[] names = { "a_2020-01-01.xml.gz", "channels.xml.gz", "a.png", "a_today.xml.gz" };
		for (String name : names) {
			File file = new File(folder, name);
			assertTrue(file.createNewFile());
			file.setLastModified(name.contains("today") ? System.currentTimeMillis() : old);
		}
		// Building a FileCache removes the three-day-old dated day file. It keeps the equally old
		// channel list and icon, and the file dated now.
		new FileCache();
		assertFalse(new File(folder, names[0]).exists());
		for (int i = 1; i < names.length; i++) {
			assertTrue(names[i], new File(folder, names[i]).exists());
		}
	}

	@Test
	public void downloadCutShortIsNotCached() throws Exception {
		new FileCache();
		// Port 0 picks a free port, with a backlog of one on loopback.
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				try (Socket client = host.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads the request up to the blank line that ends its headers.
					while (!request.readLine().isEmpty()) {
					}
					// Promises 100 bytes but sends 4 before the socket closes.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<tv>".getBytes());
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			});
			server.start();
			// The short body makes fetchStream return null.
			assertNull(FileCache.fetchStream("http://127.0.0.1:" + host.getLocalPort() + "/cut.xml", true));
			server.join();
		}
	}

	@Test
	public void iconHolderTakesRequestsWithoutAView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GuideFixture guide = new GuideFixture();
		IconHolder icons = new IconHolder(new FileCache());
		String alpha = guide.server.url() + "alpha.example.png";
		// This socket takes connections into its backlog but never answers them.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The worker waits on a host that does not answer while the other requests queue.
			icons.loadIcon("http://127.0.0.1:" + silent.getLocalPort() + "/x.png", "x", new ImageView(context));
			icons.loadIcon(alpha, "alpha.example", new ImageView(context));
			// A request with no view, from another thread, must return within ten seconds while
			// the worker is stuck.
			Thread caller = new Thread(() -> icons.loadIcon(guide.server.url() + "beta.example.png", "beta.example", null));
			caller.start();
			caller.join(10000);
			assertFalse(caller.isAlive());
		}
		// The silent socket is closed by this point; the worker is then joined.
		Thread worker = ReflectionHelpers.getField(icons, "worker");
		worker.join(10000);
		assertNull(icons.loadIcon(alpha, "alpha.example", null));
		guide.server.stop();
	}
}
