package unnamed;

// Stand-in for appcompat's package-private StandardMenuPopup (a menu shown in one popup).

import android.content.Context;
import android.view.View;
import androidx.appcompat.view.menu.MenuBuilder;

public class StandardPopup extends PopupController {
	public StandardPopup(Context context, MenuBuilder menu, View anchor, int popupStyleAttr, int popupStyleRes,
			boolean overflowOnly) {
		// Ignores menu, anchor and overflowOnly, unlike appcompat, which keeps them.
		super(context, popupStyleAttr, popupStyleRes);
	}
}
