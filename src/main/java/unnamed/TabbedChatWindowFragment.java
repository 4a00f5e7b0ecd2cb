/*
 * Fixes the chat window to one message category, created through newInstance and inflating the
 * chat window layout. The category is saved as its int code in the instance state and restored
 * before the base onCreate3 runs, so a recreated fragment keeps its category.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cloud.dorralio.cloudalertapp.dorralio.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TabbedChatWindowFragment extends ChatWindowFragment {

    /**
     * Set only by newInstance or restored state; the public constructor leaves it null.
     */
    private MsgCategory category;

    @Override
    public MsgCategory getCategory() {
        AppLog.trace("watson"," tabbed Fragment category >>> " +category);
        return category;
    }

    /**
     * The category is set on the field directly, not passed as arguments, which is why
     * onSaveInstanceState3 stores it.
     */
    public static TabbedChatWindowFragment newInstance( MsgCategory category) {
        TabbedChatWindowFragment fragment = new TabbedChatWindowFragment() ;
        fragment.category = category ;
        return fragment;
    }

    public TabbedChatWindowFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cla_chatwindowactivity, container,
                false
        );
        return view;
    }

    @Override
    public void onSaveInstanceState3( Bundle outState) {
        // Saved as the int code that onCreate3 maps back through MsgCategory.fromCode.
        outState.putInt("category",  category.getCode());
        AppLog.trace("sherlock","onSaveInstanceState(Bundle outState) on tabbedchatwindow CustomFragment");
        super.onSaveInstanceState3( outState);
    }

    @Override
    public void onCreate3( Bundle savedInstanceState ) {

        // Restored before calling super, so the base setup already sees the category.
        if ( savedInstanceState != null && savedInstanceState.get("category")
                                                            != null ) {
            category = MsgCategory.fromCode( savedInstanceState.getInt("category"));
            AppLog.trace("watson",
                     "onCreate(Bundle savedInstanceState) ===> cat= " + category
            );
        }
        super.onCreate3( savedInstanceState);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "("
               + this.category
               + ")";
    }
}
