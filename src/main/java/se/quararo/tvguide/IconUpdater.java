/*
 * Runs on the UI thread to put a fetched bitmap into an ImageView, make it visible and start any
 * animation stored in its tag. With a null bitmap it shows the default icon at image alpha 90 of
 * 255. Either way it clears the plain tag, but not the keyed tags.
 */
package se.quararo.tvguide;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class IconUpdater implements Runnable {
	ImageView target;
	Bitmap bitmap;
	final IconHolder holder;

	public IconUpdater(IconHolder ih, Bitmap bm, ImageView view) {
		holder = ih;
		bitmap = bm;
		this.target = view;
	}

	@Override
	public final void run() {
		if (bitmap != null) {
			Animation anim = (Animation) target
					.getTag(R.id.id_iconholder_animation);
			AppLog.log("IconHolder", "Updated: "
					+ target.getTag(R.id.id_iconholder_update_key));
			target.setImageBitmap(bitmap);
			target.setVisibility(View.VISIBLE);
			if (anim != null) {
				AppLog.log("IconHolder", "Animation found");
				target.startAnimation(anim);
			}
		} else {
			AppLog.log("IconHolder",
					"Updated with null image??: " + target
							.getTag(R.id.id_iconholder_update_key));
			target.setImageResource(R.drawable.tv_bw);
			target.setVisibility(View.VISIBLE);
			target.setAlpha(90);
		}
		target.setTag(null);
	}
}
