/*
 * Offers three debug actions. One runs a typed query string through MessageStore and shows a
 * description of the resulting cursor. Another shows a toast with typed text. The third shows an
 * alert dialog with typed text that closes itself. onCreate binds the views and attaches one click
 * listener to each button; the dialog button relies on dismissAfterDelay to close its dialog.
 */
package cloud.dorralio.app.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.MessageStore;

public class DebugPage extends Activity {

    TextView info1View;
    TextView info2View;

    EditText toastInput;
    EditText longCursorInput;
    EditText dialogInput;

    Button longCursorButton;
    Button toastButton;
    Button dialogButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_debugpage);

        longCursorButton = (Button) findViewById(R.id.debugpage_btn_getlongoncursor);
        toastButton = (Button) findViewById(R.id.debugpage_btn_toast);
        dialogButton = (Button) findViewById(R.id.debugpage_btn_alertdialog);
        info1View = (TextView) findViewById(R.id.debugpage_tv_info1);
        info2View = (TextView) findViewById(R.id.debugpage_tv_info2);

        toastInput = (EditText) findViewById(R.id.et_toast);
        longCursorInput = (EditText) findViewById(R.id.et_long_cursor);
        dialogInput = (EditText) findViewById(R.id.et_alertdialog);


        longCursorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is passed unchanged to MessageStore.rawQuery, the cursor is
                // described by ActivityLauncher.describeCursor, and the result replaces the text
                // in info1View.
                String result = ActivityLauncher.describeCursor(MessageStore.rawQuery(longCursorInput.getText().toString()).getCursor());
                info1View.setText(result);
            }
        });

        toastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.showToast(DebugPage.this, toastInput.getText().toString());
            }
        });

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(DebugPage.this);
                builder.setTitle("Debug Alert Dialog")
                        .setMessage(dialogInput.getText().toString())
                        .setPositiveButton(getString(R.string.cla_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //dismiss
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog closes after 3000 ms unless the user confirms first; dismissing a
                // dialog that is no longer showing has no effect.
                dismissAfterDelay(3000, dialog);
            }
        });


    }


    /**
     * new Handler() is tied to the looper of the calling thread. Here that is the UI thread
     * running the click listener, so dismiss runs there after delayMilliseconds.
     */
    private void dismissAfterDelay(final long delayMilliseconds, final AlertDialog dialog) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, delayMilliseconds);
    }

}
