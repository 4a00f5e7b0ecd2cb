/*
 * Settings screen that shows one-line summaries of the security level, notification icon mode and
 * diagnostics state, and sends each row's click to another screen, the blocked-messages list or a
 * choice dialog. The summaries are computed from Settings2 values each time they are needed. The
 * dialog handlers change a setting, call Settings2.saveAll and then rewrite the matching summary.
 * onResume recomputes the security and icon summaries and the blocked row's visibility whenever
 * the screen returns to the foreground.
 */
package cloud.dorralio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.BgLogUploader;
import unnamed.MessageStore;
import unnamed.MsgCategory;
import unnamed.NotificationLogic;
import unnamed.RollingLogFile;
import unnamed.SecurityLevel;
import unnamed.Settings2;

public class SettingActivity
	extends LockableActivity
{
	
	
	/**
	 * Looked up in onCreate and reused by onResume and the dialog handlers.
	 */
	TextView securitySummary;
	TextView notifIconSummary;
	TextView diagnosticSummary;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cla_settings_activity);
		securitySummary = (TextView)findViewById(R.id.setting2_security_summary);
		securitySummary.setText(securitySummaryText());
		notifIconSummary = (TextView)findViewById(R.id.setting2_notificon_summary);
		notifIconSummary.setText(notifIconSummaryText());
		diagnosticSummary = (TextView)findViewById(R.id.setting2_diagnostic_summary);
		diagnosticSummary.setText(diagnosticSummaryText());
		// Set home button enabled for back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Hides the blocked-messages row when the block category holds no messages, so the row appears
	 * only when the list it opens has entries; onResume calls it, so the check is repeated on
	 * every return to the screen.
	 */
	void updateBlockedVisibility()
	{
		RelativeLayout showBlocked = (RelativeLayout)findViewById(R.id.setting2_showblocked);
		boolean showRow = MessageStore.countInMsgs(MsgCategory.block) > 0;
		if (showRow == false)
			showBlocked.setVisibility(View.GONE);
		else
			showBlocked.setVisibility(View.VISIBLE);
	}
	
	public void onClickRingtone(View v)
	{
		ActivityLauncher.launch(this,Se_ringtone.class,null);
	}
	
	public void onClickSecurity(View v)
	{
		ActivityLauncher.launch(this,Se_security.class,null);
	}
	
	public void onClickAbout(View v)
	{
		ActivityLauncher.launch(this,Se_about.class,null);
	}
	
	public void onClickShowBlocked(View v)
	{
		CustomMainWindow.launchForCategories(this,MsgCategory.block);
	}
	
	public void onClickNotifIcon(View v)
	{
		
		// The positive button keeps the icon shown at all times and the negative one shows it only
		// for new messages. Each handler sets the flag, saves all settings, refreshes the
		// notifications and then rewrites the summary, so the row matches the stored choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cla_dialog_notificon_msg_title));
		builder.setMessage(getString(R.string.cla_dialog_notificon_msg_message));
		builder.setPositiveButton(R.string.cla_notifAlwaysShow,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
			Settings2.notificonAlwaysShow.set(true);
			Settings2.saveAll();
			NotificationLogic.refreshAll();
			notifIconSummary = (TextView)findViewById(R.id.setting2_notificon_summary);
			notifIconSummary.setText(notifIconSummaryText());
		}});
		builder.setNegativeButton(R.string.cla_notifNewMsgs,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
			Settings2.notificonAlwaysShow.set(false);
			Settings2.saveAll();
			NotificationLogic.refreshAll();
			notifIconSummary = (TextView)findViewById(R.id.setting2_notificon_summary);
			notifIconSummary.setText(notifIconSummaryText());
		}});
		builder.create().show();
	}
	
	public void onClickDiagnosticSetting(View v)
	{
		// The buttons depend on the current diagnostics state. When diagnostics are active, the
		// dialog can turn them off, leave them on or send logs now; when inactive, it can turn
		// them on or cancel. The message is a format string that takes the app name as its
		// argument.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cla_dialog_diagnostic_msg_title));
		Resources res = getResources();
		if (Settings2.diagnosticsActive.get())
		{
			builder.setMessage(String.format(
				res.getString(R.string.cla_dialog_diagnostic_active_msg_message),
				res.getString(R.string.cla_app_name)));
			builder.setPositiveButton(R.string.cla_disableDiagnostics,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				// The flag is saved before the log writer and uploader are stopped, and the
				// summary is then rewritten from the saved flag.
				Settings2.diagnosticsActive.set(false);
				Settings2.saveAll();
				RollingLogFile.getInstance().stop();
				BgLogUploader.getInstance().stop();
				diagnosticSummary = (TextView)findViewById(R.id.setting2_diagnostic_summary);
				diagnosticSummary.setText(diagnosticSummaryText());
			}});
			builder.setNegativeButton(R.string.cla_leaveDiagnosticsEnabled,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}});
			builder.setNeutralButton(R.string.cla_sendDiagnosticsNow,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				// This only wakes the uploader; the setting is left unchanged when the dialog
				// closes.
				BgLogUploader.getInstance().wakeUp();
			}});
		}
		else
		{
			builder.setMessage(String.format(
				res.getString(R.string.cla_dialog_diagnostic_inactive_msg_message),
				res.getString(R.string.cla_app_name)));
				
			builder.setPositiveButton(R.string.cla_enableDiagnostics,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				Settings2.diagnosticsActive.set(true);
				Settings2.saveAll();
				// SettingActivity.this is needed here because plain this is the anonymous
				// listener, not a Context.
				ActivityLauncher.startDiagnosticLog(SettingActivity.this);
				ActivityLauncher.startDiagnosticUpload(SettingActivity.this);
				diagnosticSummary = (TextView)findViewById(R.id.setting2_diagnostic_summary);
				diagnosticSummary.setText(diagnosticSummaryText());
			}});
			builder.setNegativeButton(R.string.cla_cancel,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}});
		}

		builder.create().show();
	}
	
	/**
	 * The captions are fixed English strings rather than resources; the default caption covers the
	 * case where notificonAlwaysShow is false.
	 */
	public String notifIconSummaryText()
	{
		String caption = "Shows icon on new messages";
		if (Settings2.notificonAlwaysShow.get())
			caption = "Always shows the icon";
		return caption;
	}
	
	public String diagnosticSummaryText()
	{
		String caption = "Diagnostics Not Running";
		if (Settings2.diagnosticsActive.get())
			caption = "Diagnostics Active";
		return caption;
	}
	
	public void onClickTerms(View v)
	{
		DisplayHelpActivity.start(this,7001);		
	}
	
	public void onClickPrivPolicy(View v)
	{
		DisplayHelpActivity.start(this,7002);		
	}
	
	private String securitySummaryText()
	{
		return securityLevelText(Settings2.securityLevel.get());
	}
	
	/**
	 * Maps each of the three known levels to its localized title through AppMain; any other value,
	 * including null, gives an empty string.
	 */
	private String securityLevelText(SecurityLevel level)
	{
		String levelSummary = "";
		if (level == SecurityLevel.low) levelSummary =  AppMain.getInstance().getString2(R.string.cla_security_level_title_low);
		else if (level == SecurityLevel.medium) levelSummary =  AppMain.getInstance().getString2(R.string.cla_security_level_title_medium);
		else if (level == SecurityLevel.high) levelSummary =  AppMain.getInstance().getString2(R.string.cla_security_level_title_high);
		return levelSummary;
	}
	
	public void onResume() 
	{
		super.onResume();
		// Recomputed on every return to the foreground, so values changed while this screen was
		// hidden are shown; the diagnostics summary is written only in onCreate and in its dialog
		// handlers.
		securitySummary.setText(securitySummaryText());
		notifIconSummary.setText(notifIconSummaryText());
		updateBlockedVisibility();
	}
	
}
