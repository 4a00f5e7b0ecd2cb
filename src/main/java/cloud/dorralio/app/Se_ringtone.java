/*
 * Lets the user set how incoming messages of three categories announce themselves: ring level,
 * vibration and a custom ringtone. Tapping one of the three rows loads that category's stored
 * values from Settings2 into three working fields. On Android 8.0 and later it then opens the
 * system channel settings instead; on older versions it shows a dialog built around a
 * single-choice list of ring levels. List taps change the fields and preview the sound, and the
 * last item opens the system ringtone picker, whose result onActivityResult folds back into the
 * same fields. Only the dialog's OK button writes the fields to that category's settings and saves
 * them; the remaining overrides just log lifecycle callbacks.
 */
package cloud.dorralio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.MsgCategory;
import unnamed.NotificationLogic;
import unnamed.RingtoneLevel;
import unnamed.Settings2;

public class Se_ringtone extends LockableActivity implements View.OnClickListener {
    /**
     * Working copies for the category being edited. They are reloaded from Settings2 on every row
     * tap and persisted only by OK, so backing out of the dialog leaves the stored values as they
     * were.
     */
    private RingtoneLevel ringtoneLevel = null;
    private String ringtoneUri = null;
    private boolean vibrateEnabled = false;

    /**
     * Category of the last recognized row, used for sound previews and for the channel settings
     * screen; an unrecognized view leaves it unchanged.
     */
    private MsgCategory category =null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_se_ringtone);

        View alerts = findViewById(R.id.se_ringtone_alerts);
        View promos = findViewById(R.id.se_ringtone_promos);
        View notifs = findViewById(R.id.se_ringtone_notifs);

        alerts.setOnClickListener(this);
        promos.setOnClickListener(this);
        notifs.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * All three rows share this listener, and the view's id tells chooseRingLevel which category
     * to load.
     */
    public void onClick(View v) {
        chooseRingLevel(v);
    }

	public void chooseRingLevel(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog layout is inflated on every path, although only the pre-O branch uses it.
        LayoutInflater layoutInflater = LayoutInflater.from(this.getApplicationContext());

        final View dialogView = layoutInflater.inflate(R.layout.cla_notificationleveldialog, null);

        builder.setView(dialogView);

        // Kept final so the OK handler, which runs later, saves to the category whose row opened
        // the dialog, even if the fields were reloaded in between.
        final int viewId = v.getId();

        final String cat;

        if (viewId == R.id.se_ringtone_alerts) {
            cat = getResources().getString(R.string.cla_alerts);
            this.category = MsgCategory.alert;
            ringtoneLevel = Settings2.alertsRingLevel.get();
            vibrateEnabled = Settings2.alertsVibrate.get();
            ringtoneUri = Settings2.alertsRingtoneName.get();
        } else if (viewId == R.id.se_ringtone_promos) {
            cat = getResources().getString(R.string.cla_promos);
            this.category = MsgCategory.promo;
            ringtoneLevel = Settings2.promosRingLevel.get();
            vibrateEnabled = Settings2.promosVibrate.get();
            ringtoneUri = Settings2.promosRingtoneName.get();
        } else if (viewId == R.id.se_ringtone_notifs) {
            cat = getResources().getString(R.string.cla_notifs);
            this.category = MsgCategory.notif;
            ringtoneLevel = Settings2.notifsRingLevel.get();
            vibrateEnabled = Settings2.notifsVibrate.get();
            ringtoneUri = Settings2.notifsRingtoneName.get();
        } else {
            // Any other id gets only a placeholder for the title and keeps the fields and category
            // from the previous tap.
            cat = "--";
        }

        // From API 26 on, sound and vibration are set on the notification channel, so the system
        // screen for this category's channel is opened and no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationLogic.openChannelSettings(this,this.category);
        } else {

            builder.setTitle(String.format(getString(R.string.cla_se_ringtone_choose_ring_level_for_CATEGORY), cat));

            Switch vibrateSwitch = (Switch)
                    dialogView.findViewById(R.id.notificationleveldialog_switch);
            // Starts from the stored vibrate value; toggling changes only the field, and nothing
            // is saved until OK.
            vibrateSwitch.setChecked(vibrateEnabled);

            vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                    AppLog.d("XDEB", "vibrate was " + vibrateEnabled);

                    if (isChecked) {
                        vibrateEnabled = true;
                    } else {
                        vibrateEnabled = false;
                    }

                    AppLog.d("XDEB", "vibrate is " + vibrateEnabled);
                }
            });

            // The stored level's index preselects its row in the list; the handler below turns a
            // tapped position back into a level.
            int levelOrdinal = ringtoneLevel.getIndex();

            builder.setSingleChoiceItems(RingtoneLevel.getNames(), levelOrdinal, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    AppLog.i("aropalog", "cursor. which level  = " + item);

                    // Positions 0 to 4 each set a fixed level and play it at once as a preview for
                    // this category. A list tap does not close the dialog, so the user can try
                    // several levels before pressing OK.
                    if (item == 0) {
                        ringtoneLevel = RingtoneLevel.defaultLevel;
                        NotificationLogic.playRingtone(Se_ringtone.this, ringtoneLevel, false, null, category);
                    } else if (item == 1) {
                        ringtoneLevel = RingtoneLevel.silent;
                        NotificationLogic.playRingtone(Se_ringtone.this, ringtoneLevel, false, null, category);
                    } else if (item == 2) {
                        ringtoneLevel = RingtoneLevel.quietBeep;
                        NotificationLogic.playRingtone(Se_ringtone.this, ringtoneLevel, false, null, category);
                    } else if (item == 3) {
                        ringtoneLevel = RingtoneLevel.normalBeep;
                        NotificationLogic.playRingtone(Se_ringtone.this, ringtoneLevel, false, null, category);
                    } else if (item == 4) {
                        ringtoneLevel = RingtoneLevel.loudBeep;
                        NotificationLogic.playRingtone(Se_ringtone.this, ringtoneLevel, false, null, category);
                    } else if (item == 5) {
                        AppLog.v("XDEB", " ===== STARTING PICKER ");

                        AppLog.v("XDEB", " rt = " + ringtoneUri);

                        Uri uri = Uri.parse(ringtoneUri);
                        AppLog.v("XDEB", " rt = " + uri);

                        pickRingtone(uri);
                    }

                }
            });

            builder.setPositiveButton(getString(R.string.cla_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppLog.v("XDEB", " ===== SAVING RING TONE ");

                    // Writes all three fields to the settings of the row captured in viewId, so a
                    // level or URI returned by the picker while the dialog stayed open is saved as
                    // well; saveAll then persists them.
                    if (viewId == R.id.se_ringtone_alerts) {
                        AppLog.v("XDEB", " ===== SAVING RING TONE FOR ALERTS " + vibrateEnabled);
                        Settings2.alertsRingLevel.set(ringtoneLevel);
                        Settings2.alertsVibrate.set(vibrateEnabled);
                        Settings2.alertsRingtoneName.setValue(ringtoneUri);

                        Settings2.saveAll();
                    } else if (viewId == R.id.se_ringtone_promos) {
                        AppLog.v("XDEB", " ===== SAVING RING TONE FOR PROMOTIONS " + vibrateEnabled);
                        Settings2.promosRingLevel.set(ringtoneLevel);
                        Settings2.promosVibrate.set(vibrateEnabled);
                        Settings2.promosRingtoneName.setValue(ringtoneUri);

                        Settings2.saveAll();
                    } else if (viewId == R.id.se_ringtone_notifs) {
                        AppLog.v("XDEB", " ===== SAVING RING TONE FOR NOTIFICATIONS " + vibrateEnabled);
                        Settings2.notifsRingLevel.set(ringtoneLevel);
                        Settings2.notifsVibrate.set(vibrateEnabled);
                        Settings2.notifsRingtoneName.setValue(ringtoneUri);

                        Settings2.saveAll();
                    }
                }
            });

            // Cancel only dismisses the dialog; the edited fields are discarded on the next row
            // tap, which reloads them from Settings2.
            builder.setNegativeButton(getString(R.string.cla_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            // Called after show(), once the dialog's buttons and content views have been created.
            ActivityLauncher.styleDialog(this, alert);
        }
    }

    /**
     * Opens the system picker limited to notification sounds, with the default and silent entries
     * hidden, and preselects the given URI. Request code 0 is not checked when the result comes
     * back.
     */
    public void pickRingtone(Uri uri) {
        Intent pickRingtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.cla_se_ringtone_select_ringtone_for_));
        pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        startActivityForResult(pickRingtoneIntent, 0);
    }


    /**
     * This and the following overrides only call the superclass and log the callback name under
     * one tag; they change no state.
     */
    public void onResume() {
        super.onResume();
        AppLog.v("XQTEST", "onResume");
    }

    public void onPostResume() {
        super.onPostResume();
        AppLog.v("XQTEST", "onPostResume");
    }

    public void onPause() {
        super.onPause();
        AppLog.v("XQTEST", "onPause");
    }

    public void onStop() {
        super.onStop();
        AppLog.v("XQTEST", "onStop");
    }

    public void onStart() {
        super.onStart();
        AppLog.v("XQTEST", "onStart");
    }

    protected void onRestart() {
        super.onRestart();
        AppLog.v("XQTEST", "onRestart");
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppLog.v("XQTEST", "onUserLeaveHint");
    }

    @SuppressWarnings("deprecation")
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        AppLog.v("XQTEST", "onActivityReenter " + resultCode + " " + data);
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        AppLog.v("XQTEST", "onUserInteraction");
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.v("XQTEST", "onAttachedToWindow");
    }

    public void onBackPressed() {
        super.onBackPressed();
        AppLog.v("XQTEST", "onBackPressed");
    }

    public void onVisibleBehindCanceled() {
        super.onVisibleBehindCanceled();
        AppLog.v("XQTEST", "onVisibleBehindCanceled");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.v("XQTEST", "onWindowFocusChanged(" + hasFocus + ")");
    }

    public void onContentChanged() {
        super.onContentChanged();
        AppLog.v("XQTEST", "onContentChanged");
    }

	/**
	 * Every result is treated as the picker's, since the request code is not examined. On OK the
	 * picked URI decides the level: null gives silent, the system default notification URI gives
	 * defaultLevel, and any other URI gives custom and replaces ringtoneUri. Example: picking a
	 * sound file sets custom together with its URI string, while in the null and default cases the
	 * earlier URI is kept.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        AppLog.v("XQTEST", "onActivityResult(" + "requestCode=" + requestCode + ",resultCode=" + resultCode + ",intent=" + (intent == null ? "really null" : intent) + ")");

        AppLog.v("XDEB", " rc = " + resultCode);

        switch (resultCode) {
            case RESULT_OK:
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                AppLog.i("aropalog", "onActivityResult Got URI " + uri);

                AppLog.i("XDEB", "onActivityResult Got URI " + uri);
                AppLog.v("XDEB", " URI = " + uri);
                AppLog.v("XDEB", " URI = " + String.valueOf(uri));

                if (uri == null) {
                    AppLog.i("aropalog", "Got URI " + uri);
                    ringtoneLevel = RingtoneLevel.silent;
                } else if (uri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                    ringtoneLevel = RingtoneLevel.defaultLevel;
                } else {
                    ringtoneLevel = RingtoneLevel.custom;

                    // The Ringtone object is used only in the log lines below.
                    Ringtone rt = RingtoneManager.getRingtone(this, uri);

                    ringtoneUri = uri.toString();

                    AppLog.v("XDEB", " rt = " + rt);
                    AppLog.v("XDEB", " rt = " + ringtoneUri);
                    AppLog.v("XDEB", " =====================================");

                }
                break;

            // A cancelled picker leaves the fields, and so any level chosen earlier in the dialog,
            // unchanged.
            case RESULT_CANCELED:
                AppLog.i("aropalog", "cancel button pressed");
                break;

            default:
                break;
        }

    }
}
