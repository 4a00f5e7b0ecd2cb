/*
 * Chat screen for one subscriber with one page per message category, shown as ActionBar tabs above
 * a ViewPager and kept in step. Choosing a tab moves the pager, and a page change selects the
 * matching tab and records the selected fragment. onCreate parses the subscriber, opening category
 * and tab list from the "aropa" bundle before building tabs and pages. Fragments are created on
 * first request and cached per position. The selected fragment's settings drive the options menu,
 * and its category becomes AppMain.currentCategory, which onResume uses to return to the same
 * page.
 */
package cloud.dorralio.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import cloud.dorralio.cloudalertapp.dorralio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityLauncher;
import unnamed.AppLog;
import unnamed.AuthKeyId;
import unnamed.MsgCategory;
import unnamed.SubscriptionSetting;
import unnamed.TabbedChatWindowFragment;
import unnamed.TabEntry;
import unnamed.TabList;

public class TabbedChatWindow_CustomActivity
extends LockableFragmentActivity
implements ActionBar.TabListener 
{
	
	/**
	 * Supplies one cached fragment per page position and remembers the selected page and fragment;
	 * the activity reads selectedFragment and the fragments map directly.
	 */
	class ChatPagerAdapter extends FragmentPagerAdapter
	{
		
		
		/**
		 * Assigned only through selectPage; the menu code dereferences it, so a page must be
		 * selected before the menu is prepared.
		 */
		private TabbedChatWindowFragment selectedFragment;
		private int currentPosition = 0;
		/**
		 * Keyed by page position. Entries are added on first request and never removed, so a
		 * position keeps its fragment for the adapter's lifetime.
		 */
		private Map<Integer,TabbedChatWindowFragment> fragments = new HashMap<Integer,TabbedChatWindowFragment> ();
		List<ListFragment> pages = new ArrayList<ListFragment>();

		ChatPagerAdapter()
		{
			super(getSupportFragmentManager());
		}
		@Override
		public ListFragment getItem(int page)
		{
			// Routes the pager's creation request through the cache, so the pager and the activity
			// get the same fragment instance for a position.
			return getFragment(page);
		}
		public TabbedChatWindowFragment getFragment(int page)
		{
			return fragmentAt(page,true);
		}
		/**
		 * When reselect is false the re-select step is skipped; selectPage passes false so it does
		 * not call itself again.
		 */
		public TabbedChatWindowFragment fragmentAt(int pos,boolean reselect)
		{
			AppLog.trace("sherlock","getitem() TabbedChatWindow_CustomActivity was called");
			TabbedChatWindowFragment frag = fragments.get(pos);
			if (frag == null)
			{
				// A position with no cached fragment gets a new one for the category of the
				// visible tab at that position.
				MsgCategory category = tabInfos.getVisible(pos).category;
				frag = TabbedChatWindowFragment.newInstance(category);
				AppLog.trace("sherlock","fragment is " + frag + " objid is " + frag.getObjectId() + " and category is "+  category);
				fragments.put(pos, frag);
			}
			// Reselect the current page so the selection state is refreshed
			if (currentPosition == pos && reselect)
			{
				selectPage(pos);
			}
			AppLog.trace("sherlock","fragment.info in get item " + pos + "  is "+  frag.settings );	
			return frag;
		}
		@Override
		public int getCount()
		{
			// The page count is whatever tabInfos.refreshPositions() returns each time the pager
			// asks.
			return tabInfos.refreshPositions();
		}
		public void selectPage(int i)
		{
			// Besides recording the page, this publishes the selected fragment's category as
			// AppMain's current category, which onResume reads to reopen the same page.
			currentPosition = i;
			selectedFragment = fragmentAt(i,false);
			if (selectedFragment != null)
			{
				AppMain.getInstance().currentCategory = selectedFragment.getCategory();
			}
		}
	}
	
	 
	
	private ViewPager viewPager;
	private ChatPagerAdapter pagerAdapter;
	private ActionBar actionBar;

	// Subscriber id
	private AuthKeyId subscriberId;
	// Category selected when the activity opens
	private MsgCategory category = MsgCategory.alert;

	/**
	 * Starts empty and is replaced in onCreate by the list parsed from the intent; a position in
	 * it serves as both the page index and the tab index.
	 */
	TabList tabInfos = new TabList();
	
	
	/**
	 * The tabs are sent as tabs.toString() and rebuilt in onCreate with TabList.parseTabs, so that
	 * string form must be one parseTabs accepts.
	 */
	public static Intent createIntent(Context callingActivity, AuthKeyId subscriberId, MsgCategory category,TabList tabs)
	{
		Intent intent = new Intent(callingActivity,TabbedChatWindow_CustomActivity.class);
		AppLog.trace("sherlock","callingpage is " + callingActivity + "fromsubonlyid.raw is "+ subscriberId.raw+ "category is " + category.getCode() + "Tabinfo is " + tabs.toString());
		intent.putExtra("aropa",createArguments(subscriberId,category,tabs));
		return intent;
	}
	
	public static Intent createIntent(Context callingActivity, AuthKeyId subscriberId, MsgCategory category)
	{
		// Without an explicit tab list, the tabs are parsed from AppMain's category list for this
		// subscriber.
		return createIntent(callingActivity,subscriberId,category,TabList.parseTabs(subscriberId,AppMain.getInstance().categories.toString()));
	}
	
	/**
	 * These keys are the ones onCreate reads back: the subscriber as a long, the category as its
	 * int code and the tab list as a string.
	 */
	public static Bundle createArguments(AuthKeyId subscriberId, MsgCategory category,TabList tabs)
	{
		Bundle args = new Bundle();
		args.putLong("fromsubonlyid",subscriberId.raw);
		args.putInt("category",category.getCode());
		args.putString("categoryList", tabs.toString());
		return args;
	}
	
	public static Bundle createArguments(AuthKeyId subscriberId, MsgCategory category)
	{
		return createArguments(subscriberId,category,TabList.parseTabs(subscriberId,AppMain.getInstance().categories.toString()));
	}
	
	
	public static void launch(Context callingActivity, AuthKeyId subscriberId, MsgCategory category,TabList tabs)
	{
		callingActivity.startActivity(createIntent(callingActivity, subscriberId, category,tabs));
	}
	
	public static void launch(Context callingActivity, AuthKeyId subscriberId, MsgCategory category)
	{
		callingActivity.startActivity(createIntent(callingActivity, subscriberId, category));
	} 
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Block and ringtone actions apply to the page on screen, so they go to the selected
		// fragment; the home arrow closes the screen, and anything else goes to the superclass.
		int id = item.getItemId();
		if (id == R.id.action_block)
		{
			return pagerAdapter.selectedFragment.onOptionsItemSelected(item);
		}
		if (id == R.id.action_ringtone_level)
		{
			return pagerAdapter.selectedFragment.onOptionsItemSelected(item);
		}
		else if ( id == android.R.id.home)
		{
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
		
    @Override
    public void onCreate(Bundle savedInstanceState)
{
    	AppLog.trace("sherlock","onCreate() in tabbedchatwindow was called " + (savedInstanceState == null?"without":"with") + " savedInstanceState");
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_tabbedchatwindow_customactivity);
		// Get parameters
		subscriberId = ActivityLauncher.getSubscriberExtra(this,"fromsubonlyid");
		category = ActivityLauncher.getCategoryExtra(this, "category");
		String categoryString = ActivityLauncher.getStringExtra(this, "categoryList");
		// The tab list must be parsed before the adapter is created, because getCount and
		// fragmentAt read tabInfos.
		tabInfos = TabList.parseTabs(subscriberId,categoryString);
		AppLog.trace("sherlock"," category in tabbed chatWindowActivity = " + category);
		AppLog.trace("sherlock"," tabinfo  in tabbed chatWindowActivity = " +tabInfos);
		AppLog.trace("sherlock"," gfromid  in tabbed chatWindowActivity = " +subscriberId);

        actionBar = getActionBar();
        // Clears any tabs already on the action bar, so after addTabs there is exactly one tab per
        // entry.
        actionBar.removeAllTabs();
		viewPager = (ViewPager)findViewById(R.id.sub_chatwindowactivity_viewpager);
        pagerAdapter = new ChatPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to two pages on each side of the current one alive, instead of the default one.
		viewPager.setOffscreenPageLimit(2);
		
        //Enable Tabs on Action Bar
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        /**
         * on swiping the viewpager make respective tab selected
         * */
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 
            @Override
             public void onPageScrolled(int position,float offset, int positionOffsetPixels) {
                
                // A zero offset and zero pixel offset mean the pager is resting exactly on this
                // position, so the notifier is told that page's subscription is being viewed;
                // during a swipe the viewed subscription is cleared.
                if (offset == 0 && positionOffsetPixels == 0)
                {
                	AppMain.getInstance().getNotifier().setViewing(pagerAdapter.fragments.get(position).settings);
                }
                else
                {
                	AppMain.getInstance().getNotifier().setViewing((SubscriptionSetting)null);
                }
            }
 
            @Override
            public void onPageSelected(int position) 
            {
            	// The page's fragment may not be cached yet. In that case the notifier call is
            	// skipped, and selectPage below creates and records the fragment.
            	if (pagerAdapter.fragments.get(position) == null)
            	{
            		AppLog.debug("DEBUG",">> OOOPS");
            	}
            	else
            	{
	                AppMain.getInstance().getNotifier().setViewing(pagerAdapter.fragments.get(position).settings);
            	}
            	pagerAdapter.selectPage(position);
            	// on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
             }
 
            @Override
            public void onPageScrollStateChanged(int arg0) 
            {
            }
        });
 
        //Add new Tabs
        addTabs();
    
        // Makes the pager query getCount again now that the tabs are in place.
        pagerAdapter.notifyDataSetChanged();
        
        // Selected the matched category for open this activity
		TabEntry tabInfoFound = tabInfos.find(category);
		// The opening category must be one of the tabs, because find's result is used unchecked.
		// The pager, the tab and the adapter's selection are all set to it, so selectedFragment is
		// ready before the menu is prepared.
		viewPager.setCurrentItem(tabInfos.indexOf(category));
		actionBar.selectTab(tabInfoFound.tab);
		
		pagerAdapter.selectPage(tabInfoFound.position);
}

	void addTabs()
	{
		// Adds one tab per entry, in list order; a tab's index must equal its page position,
		// because onTabSelected uses tab.getPosition() as the page index. Each tab is stored on
		// its entry so onCreate can select it by category.
		for (TabEntry entry: tabInfos)
		{
			String currCaption =  entry.category.getCaption();
			ActionBar.Tab tab = actionBar.newTab().setTabListener(this)
					.setText(currCaption);
			actionBar.addTab(tab);
			entry.tab = tab;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		AppLog.trace("sherlock","onSavedInstance(1 param) on tabbedchatwindow_cutomActivity was called ");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The tab's position is passed straight to the pager as the page index, with a smooth scroll.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		AppLog.trace("sherlock","onTabSelected() in tabbedchatwindow was called");
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition(),true);

	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		AppLog.trace("sherlock","onTabUnselected() in tabbedchatwindow was called");
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		AppLog.trace("sherlock","onTabReselected() in tabbedchatwindow was called");
	}
	
	@Override
	  public void onBackPressed() 
	{
		AppLog.trace("sherlock","onBackPressed() in tabbedchatwindow was called");
		// finishing the current activity on back press
		finish();
	} 
	
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		AppLog.trace("sherlock","onPrepareOptionsMenu() in tabbedchatwindow was called");
		// The menu is rebuilt from the resource on every call and then adjusted to the selected
		// fragment's settings.
		menu.clear();
		// Inflate menu
		getMenuInflater().inflate(R.menu.cla_chatwindowmenu, menu);
		MenuItem ringToneLevelMenu = menu.findItem(R.id.action_ringtone_level);
		MenuItem blockMenu = menu.findItem(R.id.action_block);
		
		AppLog.trace("sherlock","fragmentpageadapter " + pagerAdapter);
		AppLog.trace("sherlock",".selectedFragment " + pagerAdapter.selectedFragment);
		AppLog.trace("sherlock",".selectedFragment.obid() " + pagerAdapter.selectedFragment.getObjectId());
		AppLog.trace("sherlock",".info " + pagerAdapter.selectedFragment.settings);
		AppLog.trace("sherlock",".category " + pagerAdapter.selectedFragment.settings.category);
		
		// Spam categories disable both actions and dim their icons to alpha 130 of 255. Otherwise
		// block is enabled, and for a blocked subscription its icon and title switch to unblock
		// while the ringtone action is disabled and dimmed.
		if (pagerAdapter.selectedFragment.settings.category.isSpam)
		{
			ringToneLevelMenu.getIcon().setAlpha(130);
			ringToneLevelMenu.setEnabled(false);
			blockMenu.getIcon().setAlpha(130);
			blockMenu.setEnabled(false);
		}
		else
		{
			blockMenu.getIcon().setAlpha(255);
			blockMenu.setEnabled(true);
			if (pagerAdapter.selectedFragment.settings.blocked)
			{
				blockMenu.setIcon(R.drawable.cla_ic_unblock);
				blockMenu.setTitle("Unblock");
				ringToneLevelMenu.setEnabled(false);
				ringToneLevelMenu.getIcon().setAlpha(130);
			}
			else
			{
				blockMenu.setIcon(R.drawable.cla_ic_block);
				blockMenu.setTitle("Block");
				ringToneLevelMenu.setEnabled(true);
				ringToneLevelMenu.getIcon().setAlpha(255);
			}
		}
		
		return true;
	}
	
	@Override
	public void onResume()
	{
		AppLog.trace("sherlock","onResume() in tabbedchatwindow was called");
		super.onResume();
		// indexOf gives -1 when the stored current category has no tab here, and the page is then
		// left unchanged; otherwise the pager jumps there without animation.
		int targetTab = tabInfos.indexOf(AppMain.getInstance().currentCategory);
		if (targetTab != -1)
			viewPager.setCurrentItem(targetTab,false);
	}
	
	@Override
	public void onStart()
	{
		AppLog.trace("sherlock","onStart() in tabbedchatwindow was called");
		super.onStart();
	}

	@Override
	public void onPause()
	{
		AppLog.trace("sherlock","onPause() in tabbedchatwindow was called");
		super.onPause();
	}

	@Override
	public void onStop()
	{
		AppLog.trace("sherlock","onStop() in tabbedchatwindow was called");
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		AppLog.trace("sherlock","onDestroy() in tabbedchatwindow was called");
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		AppLog.trace("sherlock","onRestart() in tabbedchatwindow was called");
		super.onRestart();
	}
	
	
	
	
}
