/*
 * Picks cache files to delete. It accepts any file except channels.xml.gz and .png files, provided
 * the file was last modified at least two days before the filter was built.
 */
package se.quararo.tvguide;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

final class CacheFileFilter implements
		FilenameFilter {
	final FileCache fileCache;
	Date cutoff;

	CacheFileFilter(FileCache fc) {
		fileCache = fc;
		cutoff = new Date();
	}

	@Override
	public final boolean accept(File dir, String name) {
		Boolean result = false;
		if ((name.compareTo("channels.xml.gz") != 0)
				&& (name.endsWith(".png") == false)) {
			File file = new File(dir + "/" + name);
			// 86400 s × 2 × 1000 = 172,800,000 ms, which is two days before cutoff.
			long refDate = cutoff.getTime() - (86400 * 2 * 1000);
			if (file.lastModified() <= refDate) {
				result = true;
			}
		}
		return result;
	}
}
