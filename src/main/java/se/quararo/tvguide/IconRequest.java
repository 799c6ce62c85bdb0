/*
 * Describes one icon fetch and what it updates. The key joins the creation time in nanoseconds
 * with the file name, e.g. 1234567890 and svt1.png give 1234567890svt1.png.
 */
package se.quararo.tvguide;

import android.os.Handler;
import android.widget.ImageView;

public final class IconRequest {
	final IconHolder owner;
	public final String url;
	public final String fileName;
	public final ImageView view;
	public final Handler handler;
	public String requestKey;

	public IconRequest(IconHolder holder, String strUrl, String fn, ImageView iv,
			Handler h) {
		owner = holder;
		url = strUrl;
		fileName = fn;
		requestKey = Long.toString(System.nanoTime()) + fn;
		view = iv;
		handler = h;
	}
}
