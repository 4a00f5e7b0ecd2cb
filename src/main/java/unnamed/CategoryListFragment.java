package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cloud.dorralio.app.TabbedChatWindow_CustomActivity;
import cloud.dorralio.cloudalertapp.dorralio.R;

/**
 * Sender list for a single category. category and tabs are set by newInstance and restored from
 * saved state after recreation, because the no-argument constructor leaves them null.
 */
public class CategoryListFragment extends AlertListFragment {
    MsgCategory category;
    TabList tabs;
    int index = 0;

    public CategoryListFragment() {
        AppLog.debug("watson", "CTOR");
    }

    @Override
    public void onSaveInstanceState2(Bundle outState) {
        super.onSaveInstanceState2(outState);
        // Both fields must be set before state is saved. The category is stored as its numeric
        // code and tabs as their string form. onCreate2 reverses this with fromCode and
        // parseCategories.
        outState.putInt("category", this.category.getCode());
        outState.putString("tabinfo", this.tabs.toString());
        AppLog.debug("watson", "custumMainwindow_fragment onSaveInstanceState(Bundle outState)");
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        AppLog.debug("watson", "custumMainwindow_fragment onCreate(Bundle savedInstanceState) "+savedInstanceState);
        if(savedInstanceState!=null) {
            // Each key is checked on its own, so a bundle without one of them leaves that field
            // unchanged.
            if (null != savedInstanceState.get("category")) {
                this.category = MsgCategory.fromCode(savedInstanceState.getInt("category"));
                AppLog.debug("watson", "custumMainwindow_fragment onCreate(Bundle savedInstanceState) ===> cat= " + this.category);
            }
            if (null != savedInstanceState.get("tabinfo")) {
                this.tabs = TabList.parseCategories(savedInstanceState.getString("tabinfo"));
                AppLog.debug("watson", "custumMainwindow_fragment onCreate(Bundle savedInstanceState) ===> tab=" + this.tabs);
            }
        }
    }

    @Override
    public MsgCategory getCategory() {
        AppLog.debug("watson", " GET GET GET >>> "+this.category +" " + this.tabs);
        return this.category;
    }

    public static CategoryListFragment newInstance(MsgCategory category, TabList tabInfo) {
        CategoryListFragment result = new CategoryListFragment();
        result.category = category;
        result.tabs = tabInfo;
        AppLog.debug("watson", ">>> "+category +" " + tabInfo);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cla_custommainwindow_fragment, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A row click opens that sender's chat window and replaces the base class's debug click
        // handling.
        TabbedChatWindow_CustomActivity.launch(this.getActivity(), new AuthKeyId(id), this.getCategory(), this.tabs);
    }
}
