/*
 * Provides a debug screen for entering an IP address. The nested Receiver opens this screen when a
 * broadcast carries the expected key. Receiver hashes the "k" string extra with SHA512,
 * Base64-encodes the result and compares it to a fixed value. On a match it starts DebugMenu in a
 * new task, using the context from AppMain. onSet checks the typed address and shows messages, but
 * it changes no setting.
 */
package cloud.dorralio.app.debug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.AppLog;
import unnamed.HexCodec;
import unnamed.ActivityLauncher;

public class DebugMenu extends Activity {

    EditText ipInput = null;

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any failure here, such as a missing "k" extra, is caught below and only logged.
                byte[] key = HexCodec.digest2("SHA512", intent.getStringExtra("k").getBytes());
                String hash = Base64.encodeToString(key, Base64.NO_WRAP);
                if (hash.equals("30Dj5EJuNdQwFl+hjRmPjFQhOeLzwFaMzw10EDLyTZTSWof76Y+3BUDdFWYSj5dSf5vxfmLwqkKkbhFs5GTiwQ==")) {

                    AppLog.verbose("RECV", "equals");

                    Intent i = new Intent(AppMain.getInstance().getContext(), DebugMenu.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // context that is not an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppMain.getInstance().getContext().startActivity(i);

                }
            } catch (Throwable t) {
                AppLog.debug("RECV", "thrown", t);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_debugmenu);
        ipInput = (EditText) findViewById(R.id.input);
    }

    public void onSet(View view) {
        String ip = ipInput.getText().toString();

        if (ActivityLauncher.isValidIpAddress(ip)) {
            ActivityLauncher.showMessage(this, "IP address set to " + ip);
        } else {
            ActivityLauncher.showMessage(this, "INVALID IP ADDRESS");
        }

        // This message follows either of the results above, so the typed address is never applied.
        ActivityLauncher.showMessage(this, "This functionality has been removed. Dest ip has not been changed");

    }

}
