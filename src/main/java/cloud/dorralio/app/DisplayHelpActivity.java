package cloud.dorralio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.ErrorMessages;

/**
 * display the online help section
 *
 */
public class DisplayHelpActivity extends Activity {

    // views
    private WebView webView;

    // value received from intent params
    private int helpCode=-1;

    // launch code
    public static void start(Context source,int helpCode) {
        // The intent carries the help code inside a nested bundle under "aropa", so it must be
        // built by createIntent rather than by hand.
        Intent intent = createIntent(source,helpCode);
        source.startActivity(intent);
    }

    /**
     * create the intent required to launch this activity
     */
    public static Intent createIntent(Context context, int helpCode) {
        Intent intent = new Intent(context, DisplayHelpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("helpCode", helpCode);
        // Readers fetch extras through ActivityLauncher, which is expected to look in this nested
        // bundle; a plain top-level extra would not be found.
        intent.putExtra("aropa", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare layout
        setContentView(R.layout.cla_displayhelpactivity);

        // find elements
        webView = (WebView)findViewById(R.id.displayhelpactivity_webview);

        // retrieve parameters
        // Any failure reading the extra is rethrown as an Error, so a malformed launch ends the
        // activity instead of showing an empty page.
        try {
            helpCode = ActivityLauncher.getIntExtra(this, "helpCode");
        }catch(Throwable ex){
            throw new Error("Error retrieving value from bundle",ex);
        }

        // if the help code was not found
        if (helpCode==-1) {
            // -1 is the field's default, so a launch without a help code is treated as an internal
            // fault.
            throw new Error("Internal Error - help code not found");
        }

        // if we have internet access
        if ( ActivityLauncher.isOnline(this) ) {
            // get the help url
            String url = ErrorMessages.getHelpUrl(helpCode);

            // prepare the web view
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(false);
            // The page is loaded before a WebViewClient is set; with the client in place, later
            // link navigation stays inside this WebView.
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient());
        }else {
            // we don't have net access

            // build the message
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cla_DisplayHelpActivity_noinet_title);
            builder.setMessage(R.string.cla_DisplayHelpActivity_noinet_message);

            // the button closes the dialog and this activity
            builder.setPositiveButton(R.string.cla_GENERIC_Retry,new DialogInterface.OnClickListener() {
                // Despite the Retry label, the button only dismisses the dialog and finishes; it
                // never re-checks the network.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // exit this activity
                    finish();
                }
            });

            // create and show the dialog
            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog is registered after it is shown so ActivityLauncher can track it along
            // with this activity.
            ActivityLauncher.styleDialog(this,dialog);
        }
    }
}
