/*
 * Loads channel logos into ImageViews. It serves decoded bitmaps from an in-memory IconCache and
 * fetches the rest through FileCache on one background worker thread. loadIcon shows the default
 * icon. It then either sets a cached bitmap directly or queues an IconRequest and returns its key,
 * which the caller stores as a tag on the view. The worker caches each decoded bitmap and hands it
 * to the UI thread only while that view's tag still matches the key.
 */
package se.quararo.tvguide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class IconHolder implements Runnable {
	private final int defaultIconRes;
	private final FileCache fileCache;
	private IconCache cache;
	private Queue<IconRequest> queue = new LinkedList<IconRequest>();
	/**
	 * Replaced by a fresh Thread once the old one has finished, since a Thread can be started only
	 * once.
	 */
	private Thread worker = null;

	public IconHolder(FileCache fc) {
		defaultIconRes = R.drawable.tv_bw;
		cache = new IconCache(this);
		fileCache = fc;
		worker = new Thread(this);
		queue.clear();
	}

	/**
	 * Removes queued requests for the same view (or, with no view, the same handler), so only the
	 * newest request per target is fetched. It then appends obj and starts a worker if none is
	 * alive. Always returns true.
	 */
	private Boolean enqueue(IconRequest obj) {
		Boolean retVal = false;
		synchronized (queue) {
			Iterator<IconRequest> iterator = queue.iterator();
			while (iterator.hasNext()) {
				if (obj.view != null) {
					IconRequest elem = iterator.next();
					if (elem.view == obj.view)
						iterator.remove();
				} else if (obj.handler != null) {
					IconRequest elem = iterator.next();
					if (elem.handler == obj.handler)
						iterator.remove();
				} else {
					iterator.next();
				}
			}
			queue.add(obj);
			if (worker.isAlive() == false) {
				worker = new Thread(this);
				worker.start();
				AppLog.log("IconHolder", "Started thread");
			}
			retVal = true;
			AppLog.log("IconHolder", "Icon queued: " + obj.url);
		}
		return retVal;
	}

	/**
	 * With no URL, the logo is looked up as channelKey.png at the standard logo location. With
	 * neither a URL nor a key, returns null and leaves the view untouched. Returns the new request
	 * key when a fetch is queued, and null when the bitmap was already cached.
	 */
	private synchronized String loadIconInternal(String url, String channelKey,
			ImageView icon) {
		try {
			String retVal = null;
			String graphicsFile = channelKey + ".png";
			if (url == null) {
				if (channelKey == null)
					return retVal;
				url = "http://tvdata.example/chanlogos/" + graphicsFile;
			}
			if (icon != null)
				icon.setImageResource(defaultIconRes);
			Bitmap image = cache.get(url);
			if (image == null) {
				IconRequest req = new IconRequest(this, url, graphicsFile,
						icon, null);
				if (enqueue(req) == false)
					throw new Exception("IconHolder: Could not queue image!");
				retVal = req.requestKey;
			} else if (icon != null) {
				Animation anim = (Animation) icon
						.getTag(R.id.id_iconholder_animation);
				icon.setImageBitmap(image);
				if (anim != null) {
					AppLog.log("IconHolder", "Animation found");
					icon.setVisibility(View.VISIBLE);
					icon.startAnimation(anim);
				}
				retVal = null;
			}
			return retVal;
		} 
		catch (Throwable thrown) 
		{
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows any throwable without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Synchronized on the holder, so calls from several threads run one at a time. The worker in
	 * run does not take this lock.
	 */
	public final synchronized String loadIcon(String url, String graphicsFile,
			ImageView icon) {
		return loadIconInternal(url, graphicsFile, icon);
	}

	@Override
	public final void run() {
		IconRequest req;
		synchronized (queue) {
			req = queue.poll();
		}
		while ((req != null) && (worker.isInterrupted() == false)) {
			InputStream is = fileCache.fetchStream(req.url, false);
			if (is != null) {
				try {
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					if (bm != null) {
						cache.put(req.url, bm);
						AppLog.log("IconHolder", "Icon added: " + req.url);
						ImageView entry = req.view;
						Handler handler = req.handler;
						// A handler request has its bitmap posted to the handler's thread. A view
						// request is applied only if the view's update-key tag still equals this
						// request's key, so a recycled row that has since asked for another icon
						// is not overwritten.
						if (handler != null) {
							AppLog.log("IconHolder", "Posting update on: "
									+ req.url);
							IconUpdater updater = new IconUpdater(this, bm,
									req.view);
							handler.post(updater);
						} else if (entry != null) {
							AppLog.log("IconHolder",
									"Will update ImageView with " + req.url);
							String upKey = (String) req.view
									.getTag(R.id.id_iconholder_update_key);
							if ((upKey != null)
									&& (upKey.equals(req.requestKey))) {
								AppLog.log("IconHolder",
										"Starting update thread on: " + req.url);
								IconUpdater updater = new IconUpdater(this, bm,
										req.view);
								((Activity) req.view.getContext())
										.runOnUiThread(updater);
							}
						}
					} else {
						AppLog.log("IconHolder", "Failed to get icon: "
								+ req.url);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (!req.url.startsWith("http://tvdata.example/chanlogos/")) {
				AppLog.log(
						"IconHolder",
						"Queue from backup instead: "
								+ "http://tvdata.example/chanlogos/"
								+ req.fileName);
				IconRequest backupReq = new IconRequest(this,
						"http://tvdata.example/chanlogos/" + req.fileName,
						req.fileName, req.view, req.handler);
				backupReq.requestKey = req.requestKey;
				enqueue(backupReq);
			}
			synchronized (queue) {
				req = queue.poll();
				// An unstarted thread in its place lets the next enqueue start a worker at once.
				if (req == null)
					worker = new Thread(this);
			}
		}
	}

	public final void stop() {
		worker.interrupt();
	}

	/**
	 * Empties only the in-memory bitmaps; the files held by FileCache stay.
	 */
	public final void clearCache() {
		cache.clear();
	}

	@Override
	protected final void finalize() throws Throwable {
		worker.interrupt();
		super.finalize();
	}
}
