/*
 * Applies load messages to NowOn. Code 1 updates the progress text, and 11 refreshes the list
 * after a successful load and records how long it took. Code 10 clears the list after a failure,
 * and 12 only shows a toast.
 */
package se.quararo.tvguide;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class NowOnHandler extends Handler {
	final NowOn activity;
	
	NowOnHandler(NowOn a) {
		activity = a;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		if(msg != null) {
			if(1 == msg.what) {
				// Codes 1 and 11 call toString on msg.obj, so senders must attach a non-null
				// object.
				activity.progressDialog.setMessage(msg.obj.toString());	//Set the progress message
			} else if(11 == msg.what) {
				activity.adapter.notifyDataSetChanged();
				AppLog.log("[NowOn]", "MSG_PROGRAM_DATA_LOADED_OK: " + msg.obj.toString());
				activity.progressDialog.dismiss();
				activity.selectCurrentProgram();
				// Stores the elapsed load time in ms; with loadStartTime 1000 and the clock at
				// 1450, this stores 450.
				activity.lastRequestTime = (System.currentTimeMillis() - activity.loadStartTime);
				AppLog.log("[NowOn]", "Data loaded in " + Long.toString(activity.lastRequestTime) + " ms");
			} else if(10 == msg.what) {
				activity.programs.clear();
				activity.adapter.notifyDataSetChanged();
				activity.progressDialog.dismiss();
				if(msg.obj != null) {
					Toast.makeText(activity.getBaseContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				AppLog.log("[NowOn]", "MSG_PROGRAM_DATA_LOADED_FAILED: " + (msg.obj != null ? msg.obj.toString() : ""));
			} else if(12 == msg.what) {
				if(msg.obj != null) {
					//Show toast
					Toast.makeText(activity.getBaseContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
