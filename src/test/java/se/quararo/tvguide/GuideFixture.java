package se.quararo.tvguide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import guidehost.GuideServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.util.ReflectionHelpers;

/**
 * Today's guide, written into a temporary folder and served by the guide server stand-in: three
 * channels with icons; Alpha and Beta have a day file, Gamma has none. Each day file holds one
 * ended programme, one on air and three to come, Beta's ten minutes after Alpha's.
 */
final class GuideFixture {
	static final String[] KEYS = { "alpha.example", "beta.example", "gamma.example" };
	static final String[] NAMES = { "Alpha TV", "Beta TV", "Gamma TV" };
	static final long MINUTE = 60000;
	final long now = System.currentTimeMillis() / MINUTE * MINUTE;
	final File folder;
	final GuideServer server;

	GuideFixture() throws IOException {
		folder = Files.createTempDirectory("guide").toFile();
		server = new GuideServer(folder);
		FileCache.clearCache();
		StringBuilder channels = new StringBuilder("<tv>");
		for (int i = 0; i < KEYS.length; i++) {
			channels.append("<channel id=\"" + KEYS[i] + "\"><display-name>" + NAMES[i]
					+ "</display-name><icon src=\"" + server.url() + KEYS[i] + ".png\"/></channel>");
		}
		write("channels.xml.gz", channels.append("</tv>").toString());
		for (int i = 0; i < 2; i++) {
			long base = now + i * 10 * MINUTE;
			String name = NAMES[i].split(" ")[0];
			write(dayFile(KEYS[i]), "<tv>"
					+ programme(KEYS[i], base - 120 * MINUTE, base - 60 * MINUTE, "<title>" + name + " ended</title>")
					+ programme(KEYS[i], base - 60 * MINUTE, base + 30 * MINUTE, "<title>" + name + " news</title>"
							+ "<sub-title>Evening edition</sub-title><desc>The day in short words with weather</desc>"
							+ "<category>News</category><category>series</category>"
							+ "<episode-num system=\"onscreen\">3/10</episode-num>"
							+ "<credits><director>Dora Director</director><actor>Ann Actor</actor>"
							+ "<actor>Bo Actor</actor></credits>")
					+ programme(KEYS[i], base + 30 * MINUTE, base + 120 * MINUTE, "<title>" + name
							+ " movie</title><category>movie</category><category>Drama</category>")
					+ programme(KEYS[i], base + 120 * MINUTE, base + 180 * MINUTE, "<title>" + name + " sports</title>"
							+ "<category>sports</category>")
					+ programme(KEYS[i], base + 180 * MINUTE, base + 240 * MINUTE, "<title>" + name + " late</title>")
					+ "</tv>");
		}
		for (String key : KEYS) {
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(folder, key + ".png"));
		}
	}

	/**
	 * The clock time the given number of minutes from now.
	 */
	String time(long offsetMinutes) {
		return new SimpleDateFormat("HH:mm").format(new Date(now + offsetMinutes * MINUTE));
	}

	static String dayFile(String key) {
		return key + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".xml.gz";
	}

	static String programme(String key, long start, long stop, String content) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
		return "<programme start=\"" + format.format(new Date(start)) + "\" stop=\""
				+ format.format(new Date(stop)) + "\" channel=\"" + key + "\">" + content + "</programme>";
	}

	void write(String fileName, String xml) throws IOException {
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, fileName)))) {
			out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Points the country URL at the stand-in, saves the favourites and marks this version as seen.
	 */
	void configure(Context context, String favourites) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("country_url", server.url())
				.putString("FAVORITE_CHANNELS", favourites).putString("last_version", "1.0").commit();
	}

	/**
	 * Lets the icon worker finish and its updates reach the views.
	 */
	static void waitForIcons() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread worker = ReflectionHelpers.getField(TvDataRegistryHolder.instance.getIconHolder(), "worker");
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True once a thread running the given loader waits for the main queue, which the caller
	 * holds, to post to it.
	 */
	static boolean waitsForMainQueue(Class<?> loader) {
		int queue = System.identityHashCode(Looper.getMainLooper().getQueue());
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
			if (info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == queue && Arrays
					.stream(info.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(loader.getName()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the main looper until the condition holds, letting worker threads post to it.
	 */
	static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
