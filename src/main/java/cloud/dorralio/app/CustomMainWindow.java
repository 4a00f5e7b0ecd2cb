/*
 * Tabbed message window in which action-bar tabs and a ViewPager show one CategoryListFragment per
 * category. The categories come from the launching intent's "categoryList" extra, a
 * colon-separated list of category codes, or otherwise from AppMain's default list. The tab
 * listener and the page listener move each other, and the selected page's category is written to
 * AppMain.currentCategory so that onResume can return to it.
 */
package cloud.dorralio.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.CategoryListFragment;
import unnamed.MsgCategory;
import unnamed.TabEntry;
import unnamed.TabList;

public class CustomMainWindow extends LockableFragmentActivity implements ActionBar.TabListener {

    private CustomMainWindow.TabPagerAdapter adapter;
    private ViewPager pager;
    private ActionBar actionBar;
    /**
     * Filled by loadTabList before the tabs and adapter use it; the fallback path replaces this
     * object entirely.
     */
    TabList tabs = new TabList();


    // Factory
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, CustomMainWindow.class);
    }

    /**
     * This convenience method creates an intent for the requested tabs
     * @param ctx
     * @param cats
     * @return a newly configured Intent.
     */
    public static Intent createIntentForCategories(Context ctx, MsgCategory... cats) {
		AppLog.i("sherlock", "createNewIntent() customMainWindow was called");
        Intent intent = new Intent(ctx, CustomMainWindow.class);
        String catList = "";
        for(MsgCategory cat : cats) {
            if(catList == "") {
                catList += cat.getCodeString();
            } else {
                catList += ":" + cat.getCodeString();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("categoryList", catList);
        intent.putExtra("aropa", bundle);
        return intent;
    }

    public static void launch(Context ctx) {
        ctx.startActivity(createIntent(ctx));
    }

    public static void launchForCategories(Context ctx, MsgCategory... categories) {
        ctx.startActivity(createIntentForCategories(ctx, categories));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.i("sherlock", "onCreate() in custom cla_main window was called " + (savedInstanceState == null ? "without" : "with") + " savedInstanceState");
        AppLog.i("HERE", "CustomMainWindow.onCreate(Bundle)");
		setContentView(R.layout.cla_custommainwindow);
        // Uses the framework action bar, whose tab navigation mode is set below.
        actionBar = getActionBar();
        adapter = new CustomMainWindow.TabPagerAdapter();
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so with three categories
        // all pages stay created.
        pager.setOffscreenPageLimit(2);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The tab list must be loaded before populateTabs and the adapter refresh, because both
        // read tabs.
        loadTabList();
        populateTabs();
        adapter.notifyDataSetChanged();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When no visible tab exists at this position, only the action-bar selection is
                // moved.
                if(tabs.getVisible(position) != null) {
                    AppMain.getInstance().currentCategory = tabs.getVisible(position).category;
                }
                // Keeps the tab strip in step with a swipe; onTabSelected in turn moves the pager
                // to the same position.
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });
    }

    private void populateTabs() {
		AppLog.i("sherlock", "onCreate() customMainWindow was called");
        AppLog.i("HERE", "CustomMainWindow.populateTabs()");
        // One action-bar tab per entry, in list order, with this activity as the listener for
        // each.
        for(TabEntry entry: tabs) {
            String title = entry.category.getCaption();
            actionBar.addTab(actionBar.newTab()
                    .setTabListener(CustomMainWindow.this)
                    .setText(title));

        }
    }

    /*
     * This function is a convenience to extract the tabs from the intent
     */
    private void loadTabList() {
        AppLog.i("sherlock", "loadTabList() customMainWindow was called");
        String tablist = null;
        if(ActivityLauncher.hasExtras(this)) {
            tablist = ActivityLauncher.getStringExtra(this, "categoryList");
        }
        // Without the extra, the default list is copied by parsing AppMain's categories from their
        // string form.
        if (tablist == null) {
            tabs = TabList.parseCategories( AppMain.getInstance().categories.toString() );
        } else {
            // Each piece is parsed as an integer code; "3:5" adds two tabs in that order.
            for(String catStr : tablist.split(":")) {
                tabs.addCategory( MsgCategory.fromCode(Integer.parseInt(catStr)) );
            }
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {}

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		AppLog.i("sherlock", "onTabSelected() was called");
        // Scrolls smoothly to the page matching the selected tab.
        pager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		AppLog.i("sherlock", "onCreateOptionsMenu() customMainWindow was called");
        // Shows the menu without adding any items.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the window.
        finish();
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        private TabPagerAdapter() {
            super(CustomMainWindow.this.getSupportFragmentManager());
            AppLog.i("sherlock", "TabChatFragPagerAdapter construct");
        }

        @Override
        public ListFragment getItem(int position) {
            AppLog.i("sherlock", "getitem() customMainWindow was called");
            MsgCategory category = tabs.getVisible(position).category;
            AppLog.i("HERE", "===> "+category+" "+position);
            return CategoryListFragment.newInstance(category, tabs);
        }

        @Override
        public int getCount() {
            // Calls tabs.refreshPositions() on every count request and uses its return value as
            // the page count.
            return tabs.refreshPositions();
        }
    }

    @Override
    public void onResume() {
		AppLog.i("sherlock", "onResume() customMainWindow was called");
        super.onResume();
        int index = tabs.indexOf( AppMain.getInstance().currentCategory );
        // indexOf returns -1 when the current category is not among this window's tabs; the pager
        // then stays where it is.
        if (index != -1)
            pager.setCurrentItem(index, false);
    }

    @Override
    public void onStart() {
		AppLog.i("sherlock", "onStart() customMainWindow was called");
        super.onStart();
    }

    @Override
    public void onPause() {
		AppLog.i("sherlock", "onPause() customMainWindow was called");
        super.onPause();
    }

    @Override
    public void onStop() {
		AppLog.i("sherlock", "onStop() customMainWindow was called");
        super.onStop();
    }

    @Override
    public void onDestroy() {
		AppLog.i("sherlock", "onDestroy() customMainWindow was called");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
		AppLog.i("sherlock", "onRestart() customMainWindow was called");
        super.onRestart();
    }

}
