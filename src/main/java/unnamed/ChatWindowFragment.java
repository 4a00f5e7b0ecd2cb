/*
 * Shows the inbox messages of one subscription and one message category as a list, with the
 * sender's caption and logo in the action bar and dialogs to view, delete, report, unblock, block
 * or set notification sounds. onActivityCreated reads the subscription id from the hosting
 * activity's intent, loads the sender info and category settings from MessageStore, fills the
 * action bar, then builds the list through reloadMessages; an AppException from the action bar
 * step finishes the activity. The fields subId, subInfo and settings are shared by every dialog,
 * and refreshSubInfo reloads the last two after each change is written. While resumed, a local
 * broadcast reloads the list; on pause the category is marked read, and the cursor is released on
 * destroy. Subclasses supply the category through getCategory.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.MessageDetailsActivity;
import cloud.dorralio.app.SubDetailsActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

abstract public class  ChatWindowFragment extends BaseFragment {
    /**
     * Key for every MessageStore call here; set from the intent extra in onActivityCreated.
     */
    private AuthKeyId         subId;
    /**
     * Sender caption and logo; null until refreshSubInfo runs, and applyActionBar aborts setup
     * when it stays null.
     */
    private CertRingtoneInfo  subInfo = null;
    public SubscriptionSetting settings = null;
    private ListView listView;
    /**
     * Holds the cursor behind the list adapter; each reload releases the previous one before
     * querying again, and onDestroy releases the last.
     */
    private QueryResult       messageCursor = null;
    /**
     * Pending choice of the open ring dialog, together with ringtoneUri and vibrate: seeded from
     * settings when the dialog opens, changed by the radio items, the vibrate switch and the
     * picker result, and written to MessageStore only when OK is pressed.
     */
    private RingtoneLevel     ringtoneLevel = null;
    private String            ringtoneUri   = null;
    private boolean           vibrate       = false;

    @Override
    public void onCreate3( Bundle savedInstanceState ) {
        super.onCreate3( savedInstanceState );
        // Retained across configuration changes, so these fields and the open cursor outlive a
        // recreated activity.
        setRetainInstance(true);
    }

    public void reloadMessages() {
        // Cursor columns bound in order onto the three views of each row.
        String[] fromColumns      = {"DIVISIONNAME", "CONTENT", "SENTAT"};

        int[]    toViews     = {R.id.chat_item_division,
                                R.id.chat_item_message_text,
                                R.id.chat_item_date_time};

        // Releasing first keeps each reload, whether from a broadcast, a delete or an unblock,
        // from leaving the previous cursor open.
        if ( messageCursor != null ) {
            messageCursor.releaseCursor();
            messageCursor = null;
        }
        messageCursor = MessageStore.queryInboxMessages(subId, this.getCategory());
        BindableCursorAdapter adapter = new BindableCursorAdapter( getActivity(),
                R
                .layout.cla_chat_window_item,
                messageCursor.getCursor(), fromColumns, toViews, 0);
        adapter.getCursor().moveToFirst();
        listView.setAdapter( adapter);

        AppLog.trace("sherlock", "populating list.. just started loading the Alert Fragment List");

        // Returning false keeps the adapter's default text binding; only cursor column 5 is read
        // as a long and shown through formatTimestamp.
        adapter.setViewBinder( new BindableCursorAdapter.CursorViewBinder() {
            @Override
            public boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
                // the timestamp column is shown formatted
                if ( columnIndex == 5 ) {
                    ((TextView) view).setText(ActivityLauncher.formatTimestamp(cursor.getLong(columnIndex)));
                    return true;
                }
                return false;
            }
        });
    }

    public String getObjectId() {
        // Identity string from the hash code, e.g. a hash of 12345 gives "OBJ--12345".
        return "OBJ--" + hashCode();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        AuthKeyId previousSubId = subId;

        AppLog.debug("DEBUG", ">> " + getCategory());
        // The id comes from the hosting activity's intent extra, so the fragment relies on an
        // activity started with that extra.
        subId = new AuthKeyId(ActivityLauncher.getStringExtra(getActivity(), "fromsubonlyid"));

        // The blocked flag in these settings decides whether the block menu action blocks or
        // unblocks.
        settings = MessageStore.loadSubMsgCat( subId, getCategory());

        listView = getListView();

        AppLog.trace("sherlock", "inside absfragment onActivityCreated : info => " + settings.toString());

        refreshSubInfo();

        setHasOptionsMenu(true);

        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> pAdapterView, View pView, int pPosition, final long id ) {

                AlertDialog.Builder abuilder = new AlertDialog.Builder( getActivity() );
                abuilder.setTitle("Options");

                abuilder.setItems( new CharSequence[]
                                {"Details","Delete"}, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        case 0:     // Details
                            onDetailsSelected(id);
                            break;
                        case 1:     // Delete
                            onDeleteSelected(id);
                            break;
                    }
                }
            });
                AlertDialog alert = abuilder.create();
                alert.show();
                return true;
            }
        });

        // applyActionBar throws when no sender info exists; the catch then skips the list setup
        // and finishes the activity.
        try {
            applyActionBar();
            reloadMessages();
            listView.setLongClickable( true );
            listView.setClickable( true );
            // A tap opens the details screen for the row's message id.
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> adapterView, View view, int i, final long id) {
                    AppLog.debug("block", "=== click " + id);
                    showMessageDetails( id);
                }
            });

            // The long-press menu uses item codes, not positions: 13 view, 5 delete, 7 report and
            // 6 unblock, and the click handler switches on those codes; unblock is added only in
            // the block category.
            listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick( AdapterView<?> pAdapterView, View pView, int pPosition, final long id ) {

                    ListDialog dialog = new ListDialog( getActivity(), new DialogInterface.OnClickListener() {

                            public void onClick( DialogInterface dialog, int which ) {
                                // item codes as added below
                                switch ( which ) {
                                    case 13:
                                        showMessageDetails( id) ;
                                        break ;
                                    case 7:
                                        reportFraudulent( id);
                                        break ;
                                    case 5:
                                        confirmDelete( id);
                                        break;
                                    case 6:
                                        confirmUnblock( id);
                                        break;
                                }
                            }
                        }
                    ) ;

                    dialog.addItem(13, getString(R.string
                            .cla_dialog_msgoptions_view_message
                    )) ;
                    dialog.addItem(5, getString(R.string
                            .cla_dialog_msgoptions_delete_msg)) ;
                    dialog.addItem(7,
                                  getString(R.string.
                                    cla_dialog_msgoptions_report_fradulent)
                    );

                    if (getCategory() == MsgCategory.block)
                        dialog.addItem(6, getString(R.string
                                .cla_dialog_msgoptions_ublock_spam)) ;

                    dialog.setTitle(getString(R.string.cla_dialog_msgoptions_title)) ;
                    dialog.show() ;

                    return true;
                }
            });
        } catch ( AppException e ) {
            getActivity().finish();
        }

    }   // end of activity created.

    /**
     * Puts the sender caption and logo into a custom action bar view; tapping either opens the
     * subscription details. When refreshSubInfo finds no info for subId, a toast is shown and an
     * AppException thrown, which onActivityCreated answers by finishing the activity.
     */
    private void applyActionBar() throws AppException {

        refreshSubInfo();
        if ( subInfo == null ) {
            ActivityLauncher.showToast(getActivity(),
                            getString(R.string.
                              cla_toast_senders_info_couldnt_be_located_trylater));
            throw new AppException( "Unable to locate subinfo for sub " + subId);
        }

        byte[] logo = subInfo.logo;
        BitmapDrawable icon = null;
        LayoutInflater layoutInflater;
        icon = ImageDecoder.toDrawable( AppMain.getInstance().getContext(), logo, 216, 108);

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        ImageView imageView = (ImageView) getActivity().findViewById(android.R.id.home);
        imageView.setPadding(1, 5, 1, 5);
        // The platform icon and logo are turned off because the custom view carries the logo.
        actionBar.setIcon( null );
        actionBar.setDisplayUseLogoEnabled(false);
        layoutInflater = getActivity().getLayoutInflater();
        View view =      layoutInflater.inflate(R.layout.cla_actionbar_title, null);

        TextView textView = (TextView)view.findViewById(R.id.actionbarTitle);
        textView.setText(subInfo.caption);

        ImageView actionBarImage = (ImageView)view.findViewById(R.id.actionbarImage);
        actionBarImage.setImageDrawable(icon);

        textView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Guard so a tap before subId is set opens nothing.
                    if (subId != null)
                        SubDetailsActivity.start(getActivity(), subId);
                }
            });

        actionBarImage.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (subId != null)
                        SubDetailsActivity.start(getActivity(), subId);
                }
            });

        actionBar.setCustomView(view);

    }

    /**
     * Re-reads both the sender info and the category settings, so callers see blocked state and
     * ring choices just written to MessageStore.
     */
    private void refreshSubInfo() {
        subInfo = MessageStore.getSubInfo( subId);
        AppLog.trace("sherlock", "category is " + getCategory());
        settings = MessageStore.loadSubMsgCat(subId, getCategory());
    }

    /**
     * Block opens the confirm dialog for the current state, ringtone opens sound settings, and
     * home finishes the activity; any other item returns false so it is handled elsewhere.
     */
    @Override public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        if ( id == R.id.action_block) {
            onBlockToggle( null ) ;
            return true;
        } else if ( id == R.id.action_ringtone_level) {
            onRingtoneClick( null ) ;
            return true;
        } else if ( id == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    public void onRingtoneClick( View v) {

        // From Android O on, sounds belong to notification channels, so the system settings of the
        // category's channel open instead of the in-app dialog.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
            NotificationLogic.openChannelSettings( getActivity(), this.getCategory());
        }
        else {
            showRingtoneDialog( v);
        }
    }

    /**
     * Builds the ring dialog with one radio item per RingtoneLevel name, a vibrate switch and
     * OK/Cancel buttons; the stored level code preselects its item, and an unknown code falls back
     * to defaultLevel.
     */
    private void showRingtoneDialog( View v ) {

        RingtoneLevel rl = RingtoneLevel.fromCode( settings.ringLevel);

        if ( rl == null )
            rl = RingtoneLevel.defaultLevel;

        int selectedRadioButtonIndex = rl.getIndex();
        // OK saves these, so they start as stored and change only with the user's choices.
        ringtoneLevel = rl;
        ringtoneUri = settings.ringtone;
        vibrate = settings.vibrate;

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());

        // custom layout for the ring level dialog
        View dialogView = LayoutInflater.from(AppMain.getInstance()).inflate(R.layout.cla_notificationleveldialog, null);
        builder.setView(dialogView);

        // The sender caption fills the placeholder of the title format.
        String text =
            String.format(getString(R.string.cla_dialog_title_choose_ring_level_for_NICK),
                          subInfo.caption);

        builder.setTitle(text);

        final Switch toggle = (Switch) dialogView.findViewById(R.id
                .notificationleveldialog_switch);
        toggle.setChecked( settings.vibrate);
        toggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                        // The switch and vibrate both start from settings.vibrate.
                        if (isChecked) {
                            vibrate = true;
                        } else {
                            vibrate = false;
                        }
                    }
                });


        // Items 0 to 4 each set a fixed level, clear any custom URI and preview the level at once;
        // item 5 opens the system ringtone picker, whose result lands in onActivityResult.
        builder.setSingleChoiceItems( RingtoneLevel.getNames(), selectedRadioButtonIndex, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {

                AppLog.info("aropalog","cursor. which level = " + which);

                switch(which) {

                    case 0:
                        ringtoneLevel = RingtoneLevel.defaultLevel  ;
                        ringtoneUri = null;
                        NotificationLogic.previewRingtoneLevel( getActivity(), ringtoneLevel, false, null, getCategory());
                        break;
                    case 1:
                        ringtoneLevel = RingtoneLevel.silent  ;
                        ringtoneUri = null;
                        NotificationLogic.previewRingtoneLevel( getActivity(), ringtoneLevel, false, null, getCategory());
                        break;
                    case 2:
                        ringtoneLevel = RingtoneLevel.quietBeep  ;
                        ringtoneUri = null;
                        NotificationLogic.previewRingtoneLevel( getActivity(), ringtoneLevel, false, null, getCategory());
                        break;
                    case 3:
                        ringtoneLevel = RingtoneLevel.normalBeep  ;
                        ringtoneUri = null;
                        NotificationLogic.previewRingtoneLevel( getActivity(), ringtoneLevel, false, null, getCategory());
                        break;

                    case 4:
                        ringtoneLevel = RingtoneLevel.loudBeep  ;
                        ringtoneUri = null;
                        NotificationLogic.previewRingtoneLevel( getActivity(), ringtoneLevel, false, null, getCategory());
                        break;
                    case 5:
                        // The picker starts from the stored ringtone, not from one picked earlier
                        // while this dialog is open.
                        String uriStr = settings.ringtone;
                        AppLog.info("aropalog","uristr = " + uriStr);
                        Uri uri = null;
                        if ( uriStr != null)
                            uri = Uri.parse(uriStr);
                        pickRingtone( uri);
                        break;
                }
            }
        });

        builder.setPositiveButton(getString(R.string.cla_btn_ok),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick( DialogInterface dialog, int which ) {
                                          // Without a choice, the stored level is saved again.
                                          MessageStore.setRingSettings( subId,
                                                  getCategory(), ringtoneLevel, ringtoneUri,
                                                  vibrate
                                          );

                                          // Reload so settings holds the saved values when the
                                          // dialog next opens.
                                          refreshSubInfo();

                                      }
                                  }
        );

        builder.setNegativeButton(getString(R.string.cla_btn_cancel),
                                  new DialogInterface.OnClickListener() {
                                      // Cancel writes nothing; the pending fields are reseeded
                                      // from settings on the next open.
                                      public void onClick( DialogInterface dialog, int which ) {
                                          return;
                                      }
                                  }
        );
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons are fetched after show, once the dialog's views exist, and both get the same
        // green selector.
        final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setBackgroundResource(R.drawable.cla_dialog_green_selector);

        final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setBackgroundResource(R.drawable.cla_dialog_green_selector);

    }

    /**
     * Confirms unblocking the subscription for this category; on yes it writes the flag, reloads
     * settings so the next toggle offers blocking, rebuilds the options menu and shows a toast
     * with the caption.
     */
    void showUnblockDialog() {
        AlertDialog alertDialog = new ConfirmDialog( getActivity(),
                        R.string.cla_btn_yes,
                        R.string.cla_btn_no) {
            {
                setTitle( String.format(getString(R.string.cla_dialog_unblock_msg_title),subInfo.caption));
                setMessage(            String.format(getString(R.string
                                                                      .cla_dialog_unblock_msg_message),subInfo
                                                                      .caption));
            }
            @Override
            public void onPositive() {
                AppLog.debug("DEBUG", "unblock " + subId + "  " + getCategory());
                MessageStore.setBlocked( subId, getCategory(), false);
                refreshSubInfo();
                getActivity().invalidateOptionsMenu(); // Instructs the Activity that its
                                             // options menu should be recreated.
                ActivityLauncher.showToast(getActivity(),
                                   String.format(getString(R.string.
                                                   cla_dialog_unblock_msg_toast_unblocked
                                           ),subInfo.caption)
                );
            }
        }.create() ;
        alertDialog.show() ;
        ActivityLauncher.styleDialog( getActivity(), alertDialog);
    }

    /**
     * Mirror of showUnblockDialog that sets the blocked flag to true for this subscription and
     * category.
     */
    void showBlockDialog() {
        AlertDialog alertDialog = new ConfirmDialog( getActivity(),
                        R.string.cla_btn_yes,
                        R.string.cla_btn_no) {
            {
                setTitle(String.format(getString(R.string.
                                         cla_dialog_block_msg_title
                                 ),
                                       subInfo.caption));
                setMessage(String.format(getString(R.string.
                                           cla_dialog_block_msg_message
                                   ),
                                         subInfo.caption));
            }

            @Override
            public void onPositive() {
                AppLog.debug("DEBUG", "block " + subId + "  " + getCategory());
                MessageStore.setBlocked( subId, getCategory(), true);
                refreshSubInfo();
                getActivity().invalidateOptionsMenu();
                ActivityLauncher.showToast(getActivity(),
                                   String.format(getString(R.string.
                                           cla_dialog_block_msg_toast_blocked
                                   ),
                                                 subInfo
                                                 .caption
                                   )
                );
            }
        }.create() ;
        alertDialog.show() ;

        ActivityLauncher.styleDialog( getActivity(), alertDialog);

    }

    /**
     * Picks the dialog from the loaded blocked flag, so settings must be current; both dialogs
     * refresh it after writing.
     */
    public void onBlockToggle( View v ) {
        if ( settings.blocked ) {
            showUnblockDialog();
        }
        else {
            showBlockDialog();
        }
    }

    /**
     * Opens the system notification-sound picker preselected on existingUri, with its default and
     * silent entries hidden; the answer comes back to onActivityResult with request code 0.
     */
    public void pickRingtone( Uri existingUri) {
        final int RINGTONE_REQUEST = 0;

        Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE,
                        String.format(getString(R.string
                                       .cla_caption_format_select_ringtone_for_NICKNAME
                               ),
                                      subInfo.caption));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        startActivityForResult( intent, RINGTONE_REQUEST);
    }

    /**
     * Only resultCode is examined; requestCode is just logged. A picked sound becomes a pending
     * level: no URI gives silent, the system default notification URI gives defaultLevel, and any
     * other URI gives custom with its string form. These fields reach MessageStore only through
     * the ring dialog's OK button.
     */
    @Override
    public void onActivityResult( int requestCode,
                                  int resultCode,
                                  Intent data) {

        AppLog.debug("XDEB", "onActivityResult #2 " + requestCode + " " + resultCode) ;

                switch ( resultCode ) {
                    case Activity.RESULT_OK:
                        Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        AppLog.info("aropalog","onActivityResult Got URI " + ringtone);
                        if ( ringtone == null) {
                            // silent
                            AppLog.info("aropalog","Got URI " + ringtone);
                            ringtoneUri = null;
                            ringtoneLevel = RingtoneLevel.silent;
                        }
                        else {
                            // check if the default has been requested
                            if ( ringtone.equals( Settings.System.DEFAULT_NOTIFICATION_URI)) {
                                ringtoneUri = null;
                                ringtoneLevel = RingtoneLevel.defaultLevel;
                            }
                            else {
                                ringtoneLevel = RingtoneLevel.custom;
                                ringtoneUri = ringtone.toString();
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        AppLog.info("aropalog","cancel button pressed");
                        break ;
                }
    }

    /**
     * Collects one message and the sender info into a bundle of display strings for the details
     * screen; a missing sent or received time shows as "---".
     */
    private void showMessageDetails( long id) {

        StoredMessage sm = MessageStore.getInMsg( subId, id);
        String msg ;

        // A message that no longer exists is not shown; the user is told so.
        if ( sm == null ) {
            ActivityLauncher.showToast(getActivity(), getString(R.string.
                      cla_chatwindow_msg_couldnt_be_retrieved
            ));
            return;
        }
        else
            msg = sm.content;

        Bundle bundle = new Bundle();
        String sentTime = (sm.sentAt == null) ? "---" : ActivityLauncher.formatDate( sm.sentAt);
        String receivedTime = (sm.receivedAt == null ) ? "---" : ActivityLauncher.formatDate( sm.receivedAt);
        bundle.putString("nickname",subInfo.caption);
        bundle.putString("sentat",sentTime);
        bundle.putString("receivedat",receivedTime);
        bundle.putString("division", sm.divisionName);
        bundle.putString("category", getCategory().getCaption());
        // The shown id combines the sender's cert id with the message id.
        bundle.putString( "msgid",
                         ActivityLauncher.formatMessageId( sm.fromCertId, sm.msgId));
        bundle.putString( "msgcontent", sm.content);
        bundle.putString("nickname",subInfo.caption);
        bundle.putByteArray("logo",subInfo.logo);

        MessageDetailsActivity.start( getActivity(), bundle);
    }

    /**
     * Unblocks a single message, not the whole subscription, then reloads the list and passes the
     * subscription and message id to NotificationLogic.
     */
    private void confirmUnblock( long id) {
        AlertDialog alertDialog = new ConfirmDialog( getActivity(),
                        R.string.cla_btn_yes,
                        R.string.cla_btn_no) {
            {
                setTitle(R.string.
                         cla_chatwindow_dialog_title_unblock);
            }

            @Override
            public void onPositive() {
                AppLog.debug("AC", "UNBLOCK");
                MessageStore.unblockMessage( subId, id) ;
                reloadMessages() ;
                NotificationLogic.messageUnblocked( subId, id);
            }
        }.create() ;
        alertDialog.show() ;
        ActivityLauncher.styleDialog( getActivity(), alertDialog);
    }

    public void onDeleteSelected( final long id) {
    }

    public void onDetailsSelected( final long id) {
    }

    /**
     * Deletes one inbox message after confirmation and reloads the list so the new cursor no
     * longer holds the row.
     */
    private void confirmDelete(final long id) {
        AlertDialog alertDialog = new ConfirmDialog( getActivity(),
                                                     R.string.cla_btn_yes,
                                                     R.string.cla_btn_no) {
            {
                setTitle(R.string.
                         cla_chatwindow_dialog_title_delete);
                setMessage(
                        R.
                        string.
                        cla_chatwindow_dialog_message_confirm_msg_del);
            }

            @Override
            public void onPositive() {
                MessageStore.deleteInMsg( subId, id);
                reloadMessages();
            }
        }.create();
                alertDialog.show();
        ActivityLauncher.styleDialog( getActivity(), alertDialog);
    }

    /**
     * The caption is looked up through settings.subscription; on yes the dialog shows a toast with
     * the application context.
     */
    void reportFraudulent(long id) {
        String subnick = MessageStore.getSubInfo( settings.subscription).caption;
        AlertDialog alertDialog =
        new ConfirmDialog( getActivity(),
                        R.string.cla_btn_yes,
                        R.string.cla_btn_no) {
            {
                setMessage(String.format(getString(R.string
                                           .
                                           cla_dialog_report_fraudulent_message
                               ),
                                         subnick)
                );
                setIcon(R.drawable.
                        cla_errorandroid   );
                setTitle(R.string
                        .cla_dialog_report_fraudulent_title
                        );
            }

            @Override
            public void onPositive() {
                ActivityLauncher.showToast(AppMain.getInstance().getContext(),
                                   getString(R.string.cla_dialog_report_fraudulent_toast_reported)
                );

            }
        }.create();
        alertDialog.show();
        ActivityLauncher.styleDialog( getActivity(), alertDialog);
    }

    /**
     * Chosen by each subclass; every query, setting and notification channel used here is scoped
     * by it.
     */
    public abstract MsgCategory getCategory();

    /**
     * Stops listening while paused, then marks the category read, so the messages on screen count
     * as read once the user leaves.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangedReceiver);
        MessageStore.markAllRead(subId, getCategory());
        super.onPause();
    }

    /**
     * Registers for ActivityLauncher.ACTION so changed data reloads the list while the fragment is
     * visible; onPause unregisters it, keeping the calls paired.
     */
    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter(ActivityLauncher.ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangedReceiver, filter);

        super.onResume();
    }

    @Override
    public void onDestroy() {
    super.onDestroy();
    // Releases the last cursor opened by reloadMessages.
    if ( messageCursor != null ) {
        messageCursor.releaseCursor();
        messageCursor = null;
    }
}

    /**
     * Each broadcast re-queries the whole list through reloadMessages.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            reloadMessages() ;
            AppLog.info("aropalog","Data set Changed updated in Sub_Fragement");
        }
    };

}
