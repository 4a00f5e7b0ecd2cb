package unnamed;

// Stand-in for appcompat's package-private CascadingMenuPopup (submenus open beside their parent);
// here it shows the menu in one popup like StandardPopup.

import android.content.Context;
import android.view.View;

public class CascadingPopup extends PopupController {
	public CascadingPopup(Context context, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
		super(context, popupStyleAttr, popupStyleRes);
	}
}
