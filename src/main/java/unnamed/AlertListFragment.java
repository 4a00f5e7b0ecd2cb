package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.CustomMainWindow;
import cloud.dorralio.app.SettingActivity;
import cloud.dorralio.app.SubDetailsActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

/**
 * Base list of senders for one message category. Subclasses supply the category through
 * getCategory(). The list is rebuilt from the message store on resume, on a local data-change
 * broadcast and after a thread is deleted.
 */
public abstract class AlertListFragment extends BaseFragment {
    public TabList tabInfo = null;

    private ListView listView;

    /**
     * Holds the cursor behind the current adapter. populateList and onDestroyView release it
     * before dropping it, so at most one cursor is open at a time.
     */
    private QueryResult cursorHolder = null;

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        setHasOptionsMenu(true);
        listView = getListView();
        populateList();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.cla_mainpage_dialog_title_options);
                CharSequence senderDetails = AppMain.getInstance().getString2(R.string.cla_mainpage_dialog_sender_details);
                CharSequence threadDelete = AppMain.getInstance().getString2(R.string.cla_mainpage_dialog_delete_thread);
                builder.setItems(new CharSequence[]{senderDetails, threadDelete}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // The index follows the order of the items array: 0 is sender details and
                        // 1 is delete thread.
                        switch (index) {
                            case 0:
                                openSenderDetails(id);
                                break;
                            case 1:
                                confirmDeleteThread(id);
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                ActivityLauncher.styleDialog(getActivity(), dialog);
                return true;
            }
        });
    }


    /**
     * Opens the sender details screen for the row id. An id of -1 opens nothing and returns false.
     */
    private boolean openSenderDetails(long id) {
        if (id != -1) {
            ActivityLauncher.launchWithId(getActivity(), SubDetailsActivity.class, "fromsubonlyid", id);
            return true;
        }
        return false;
    }

    private void confirmDeleteThread(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cla_dialog_delete_thread_title).setMessage(R.string.cla_dialog_delete_thread_message).setPositiveButton(getString(R.string.cla_btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLog.error("AROPA", "delete thread -- ID = " + id);
                MessageStore.deleteInMsgs(new CertId(id), getCategory());
                // Rebuilds the list straight away so the deleted thread disappears without waiting
                // for a data-change broadcast.
                populateList();
            }
        }).setNegativeButton(getString(R.string.cla_btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog userPrompt = builder.create();
        userPrompt.show();
        // getButton only returns the buttons after show(), so the button styling has to come after
        // the dialog is shown.
        Button posbtn = userPrompt.getButton(DialogInterface.BUTTON_POSITIVE);
        posbtn.setBackgroundResource(R.drawable.cla_dialog_green_selector);
        Button negbtn = userPrompt.getButton(DialogInterface.BUTTON_NEGATIVE);
        negbtn.setBackgroundResource(R.drawable.cla_dialog_green_selector);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        AppLog.debug("aropalog", "onPrepareOptionsMenu called ");
        // The menu is cleared and inflated again on every call so items are not duplicated when it
        // is prepared again. onResume invalidates the menu to make this run.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.cla_main, menu);
        boolean hasBlocked = MessageStore.countInMsgs(MsgCategory.block) > 0;
        boolean disableBlocked = false;
        if (null != this.tabInfo && this.tabInfo.containsCategory(MsgCategory.block)) {
            disableBlocked = true;
        }
        // The blocked group is always kept hidden
        menu.setGroupVisible(R.id.menugrp_blocked, (hasBlocked & !disableBlocked) & false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            ActivityLauncher.launch(getActivity(), SettingActivity.class, null);
        }
        if (id == R.id.menuaction_show_blocked) {
            CustomMainWindow.launchForCategories(getActivity(), MsgCategory.block);
        }
        // The result always comes from super, even after settings or the blocked window has been
        // launched here.
        return super.onOptionsItemSelected(item);
    }


    public abstract MsgCategory getCategory();

    /**
     * Releases the previous cursor before querying a new one, so repeated refreshes do not leave
     * cursors open. The new adapter replaces the old one.
     */
    public void populateList() {
        if (cursorHolder != null) {
            cursorHolder.releaseCursor();
            cursorHolder = null;
        }
        AppLog.error("DBG", "MainSubDisplayAbsFramgment.populatelist() >> " + getCategory());
        cursorHolder = MessageStore.queryInboxSummaries(null, null, getCategory());
        // from and to are paired by position: LOGO goes to the image, NICKNAME to the title, and
        // so on down both arrays.
        String[] from = new String[]{"LOGO", "NICKNAME", "CONTENT", "LASTINMSGDATE", "INMSGNUMUNREAD"};
        int[] to = new int[]{R.id.customalertrowview_image, R.id.customalertrowview_title, R.id.tvcontent, R.id.tvdatetime, R.id.tvnoofunreadmsgs};
        BindableCursorAdapter senderlistadapter = new BindableCursorAdapter(getActivity(), R.layout.cla_customalertrowview, cursorHolder.getCursor(), from, to, 0);
        setListAdapter(senderlistadapter);
        senderlistadapter.setViewBinder(new BindableCursorAdapter.CursorViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int colidx) {
                if (colidx == 5) {
                    TextView tv = (TextView) view;
                    // A null timestamp shows empty text instead of a formatted value.
                    if (cursor.isNull(colidx)) {
                        tv.setText("");
                    } else {
                        tv.setText(ActivityLauncher.formatTimestamp(cursor.getLong(colidx)));
                    }
                    return true;
                }
                if (colidx == 0) {
                    TextView tv = (TextView) view;
                    long messageCount = cursor.getInt(colidx);
                    tv.setText(Long.toString(messageCount));
                    return true;
                }
                if (colidx == 7) {
                    byte[] logoBlob = cursor.getBlob(colidx);
                    // A null blob leaves the ImageView as it is. A present logo is decoded at 256
                    // by 256.
                    if (null != logoBlob) {
                        ImageView iv = (ImageView) view;
                        Drawable logoDrawable = ImageDecoder.toDrawable(AppMain.getInstance().getContext(), logoBlob, 256, 256);
                        iv.setImageDrawable(logoDrawable);
                    }
                    return true;
                }
                if (colidx == 8) {
                    int unreadCount = cursor.getInt(colidx);
                    // Zero hides the badge. A nonzero count sets it back to VISIBLE because a
                    // recycled row may have been hidden before.
                    if (unreadCount == 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        TextView tv = (TextView) view;
                        tv.setVisibility(View.VISIBLE);
                        String s = unreadCount + "";
                        tv.setText(s);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Any local broadcast with ActivityLauncher.ACTION repopulates the list. It is registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateList();
            AppLog.info("aropalog", "Data set Changed updated in AlertFragement");
        }

    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // This is just for debugging
        super.onListItemClick(l, v, position, id);
        AppLog.debug("XDEBUG", "click");
    }

    @Override
    public void onResume() {
        AppLog.info("aropalog", "CustomMainWindow_AbsFragment onResume ");
        IntentFilter intentFilter = new IntentFilter(ActivityLauncher.ACTION);
        // Makes onPrepareOptionsMenu run again so the menu reflects the current blocked state.
        getActivity().invalidateOptionsMenu();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangedReceiver, intentFilter);
        AppLog.info("aropalog", "after");
        // Repopulates on resume because broadcasts sent while paused are not received.
        populateList();
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangedReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the cursor together with the view. onActivityCreated builds a new one if the
        // view is created again.
        if (cursorHolder != null) {
            cursorHolder.releaseCursor();
            cursorHolder = null;
        }
        super.onDestroyView();
    }
}
