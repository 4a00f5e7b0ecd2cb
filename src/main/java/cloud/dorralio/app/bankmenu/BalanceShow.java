/*
 * Shows the help page for the integer "helpCode" passed to the activity in a WebView. When
 * ActivityLauncher.isOnline reports no connection, it shows a dialog instead, and the dialog's
 * button closes the activity. If the lookup throws, or the value stays -1, onCreate throws an
 * Error.
 */
package cloud.dorralio.app.bankmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.ErrorMessages;

public class BalanceShow extends Activity {

    WebView webView;

    int helpCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_displayhelpactivity);
        webView = (WebView) findViewById(R.id.displayhelpactivity_webview);

        getIntent();
        try {
            helpCode = ActivityLauncher.getIntExtra(this, "helpCode");
        } catch (Throwable e) {
            throw new Error("Internal Error", e);
        }

        // -1 is the field's initial value, so here it means no help code was obtained.
        if (helpCode == -1) {
            throw new Error("Internal Error");
        }

        if (ActivityLauncher.isOnline(this)) {
            String helprequesturl = ErrorMessages.getHelpUrl(helpCode);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.loadUrl(helprequesturl);
            // A plain WebViewClient keeps page navigation inside this WebView instead of handing
            // links to another app.
            webView.setWebViewClient(new WebViewClient());
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.cla_DisplayHelpActivity_noinet_title);
            b.setMessage(R.string.cla_DisplayHelpActivity_noinet_message);
            // Pressing the button dismisses the dialog and finishes the activity, so the user goes
            // back to the previous screen.
            b.setPositiveButton(R.string.cla_GENERIC_Retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            b.show();
        }
    }


}
