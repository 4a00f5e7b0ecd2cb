/*
 * Refreshes a scrollable debug text view every 500 ms while the activity is in the foreground.
 * onResume creates a TimerTask that posts refresh onto the UI thread, plus a Timer that runs it.
 * onPause cancels and clears both, so the next onResume builds new ones. refreshContent produces
 * the text; it is called once from onCreate and on every tick.
 */
package cloud.dorralio.app.debug;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import cloud.dorralio.app.LockableActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.Timer;
import java.util.TimerTask;

public class DebugWindow extends LockableActivity {

    TimerTask refreshTask = null;
    Timer refreshTimer = null;
    TextView debugText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_debug_window);
        debugText = (TextView) findViewById(R.id.debugtext);
        debugText.setMovementMethod(new ScrollingMovementMethod());
        refreshContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshTask == null) {

            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // A Timer runs its tasks on its own background thread, and views may only be
                    // touched on the UI thread, so the refresh is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });

                }
            };
        }
        // A cancelled TimerTask cannot be scheduled again, which is why onPause sets both fields
        // to null and onResume creates new ones.
        if (refreshTimer == null && refreshTask != null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 0, 500); //every 500 ms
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

    void refresh() {
        refreshContent();
    }

    void refreshContent() {
    }
}
