/*
 * Base activity whose helper sets a TextView's text by view id and logs, rather than failing, when
 * the current layout has no view with that id.
 */
package cloud.dorralio.app;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppLog;

public abstract class AlertnaActivity extends AppCompatActivity {

    protected void setTextById(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(text);
        } else
            AppLog.i("AlertnaActivity", "TextView not found with id=" + id);
    }

}
