/*
 * Shows the about screen with fixed version and build text, plus a status line giving how long the
 * communicator has been connected. onResume starts a timer that refreshes this line every 500 ms
 * on the UI thread. onPause cancels both the task and the timer, so the refresh stops while the
 * page is hidden. Touches on the profile image are recorded as a bit pattern of the gaps between
 * them.
 */
package cloud.dorralio.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.Communicator;

public class Se_about extends LockableActivity {

	    ImageView profileImage;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.cla_se_about);
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);

	        profileImage = (ImageView) findViewById(R.id.se_abt_profile_image);
	        profileImage.setOnTouchListener(new View.OnTouchListener() {
	            // These fields live in the listener object, so they persist across touches.
	            long lastTouchTime = System.currentTimeMillis();
	            int touchPattern = 0;

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                long now = System.currentTimeMillis();
	                // A gap of more than 500 ms since the last down or up event becomes a 1 bit; a
	                // shorter gap becomes 0.
	                boolean newPress = now - lastTouchTime > 500;
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    lastTouchTime = now;
	                    touchPattern <<= 1;
	                    touchPattern |= newPress ? 1 : 0;
	                    // Each down or up event shifts in one bit, and the 18-bit mask keeps only
	                    // the last 18 events.
	                    touchPattern &= 0x3ffff;
	                    if (touchPattern ==  0b100000110101100000) {
	                            AppLog.trace("ACTIVE", "XX");
	                    }
	                } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                    AppLog.trace("TOUCH", " == U " + (newPress ? 1 : 0));
	                    lastTouchTime = now;
	                    touchPattern <<= 1;
	                    touchPattern |= newPress ? 1 : 0;
	                    touchPattern &= 0x3ffff;
	                    if (touchPattern ==  0b100000110101100000) {
	                         ActivityLauncher.showMessage(Se_about.this, "THIS FEATURE DOESNT EXIST ANYMORE. USE DEVLEVEL");
	                    }
	                }
                    // Returns true for every event; consuming ACTION_DOWN is what makes the
                    // matching ACTION_UP reach this listener.
                    return true;
	            }
	        });

            setTextById (R.id.se_abt_tv_version, "3.6.8");
            setTextById (R.id.se_abt_tv_buildnumber, "568");
	    }

	@Override
	public void onResume() {
		super.onResume();
		// Both the task and the timer are rebuilt on each resume because onPause cancels and
		// clears them, and a cancelled TimerTask or Timer cannot be scheduled again.
		if (refreshTask == null) {
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshStatus();
						}
					});
				}
			};
		}
		if (refreshTimer == null && refreshTask != null) {
			refreshTimer = new Timer();
			// Runs at once and then every 500 ms on the Timer's thread, which is why refreshStatus
			// is posted to the UI thread.
			refreshTimer.schedule(refreshTask, 0, 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	void refreshStatus() {
		// peek may return null, which is shown as "Service not running".
		Communicator comm = Communicator.peek();
		String msg;
		if (comm == null) {
			msg = "Service not running";
		} else {
			boolean isConnected = comm.isConnected();
			Date t = comm.getConnectedSince();
			if (t != null) {
				// Integer seconds since the connection began. For example, 90 s shows "90 seconds"
				// and 300 s shows "5 minutes", with the minutes rounded down by integer division.
				long secs = (new Date().getTime() - t.getTime()) / 1000;
				if (secs < 120) {
					msg = "" + secs + " seconds";
				} else {
					msg = "" + (secs / 60) + " minutes";
				}
			} else {
				msg = "never";
			}
			if (!isConnected) {
				// Appended directly after the time, with no space in between.
				msg += "(Not logged in)";
			}
		}
		setTextById(R.id.se_pinginfo, msg);
	}

	TimerTask refreshTask = null;
	Timer refreshTimer = null;
}
