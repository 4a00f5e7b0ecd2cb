package unnamed;

// Stand-in for appcompat's package-private MenuPopup (the popup that shows a menu): a plain
// PopupWindow listing the titles of the menu's visible items.

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.widget.PopupWindowCompat;

import java.util.ArrayList;

public class PopupController {
	private final Context context;
	private final PopupWindow window;
	private MenuBuilder menu;
	private View anchor;
	private StateHandler.Listener callback;
	private int gravity;
	private int horizontalOffset;
	private int verticalOffset;

	PopupController(Context context, int popupStyleAttr, int popupStyleRes) {
		this.context = context;
		window = new PopupWindow(context, null, popupStyleAttr, popupStyleRes);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
	}

	public void addMenu(MenuBuilder menu) {
		this.menu = menu;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void setAnchorView(View anchor) {
		this.anchor = anchor;
	}

	public void setCallback(StateHandler.Listener callback) {
		this.callback = callback;
	}

	public void setOverlap(boolean overlap) {
		PopupWindowCompat.setOverlapAnchor(window, overlap);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setForceShowIcon(boolean forceShowIcon) {
		// The plain list shows titles only.
	}

	public void setHorizontalOffset(int x) {
		horizontalOffset = x;
	}

	public void setVerticalOffset(int y) {
		verticalOffset = y;
	}

	public void setEpicenterBounds(Rect bounds) {
		if (Build.VERSION.SDK_INT >= 24) {
			window.setEpicenterBounds(bounds);
		}
	}

	public void show() {
		final ArrayList<MenuItemImpl> items = menu.getVisibleItems();
		ListView list = new ListView(context);
		// Each row shows only the item's text, with no icons, check marks or shortcuts, and
		// disabled items look like enabled ones. Appcompat's menu popup draws them greyed out.
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menu.performItemAction(items.get(position), 0);
				dismiss();
			}
		});
		window.setContentView(list);
		PopupWindowCompat.showAsDropDown(window, anchor, horizontalOffset, verticalOffset, gravity);
	}

	public void dismiss() {
		window.dismiss();
		if (callback != null) {
			callback.onChanged(menu, true);
		}
	}

	public boolean isShowing() {
		return window.isShowing();
	}
}
