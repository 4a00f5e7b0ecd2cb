/*
 * Builds and shows a menu popup for an anchor view, choosing a cascading or a standard popup from
 * the display's smallest dimension the first time one is needed. Overlap, gravity and callback are
 * kept in fields and copied into each new popup by createPopup. Overlap and callback are also
 * pushed straight into a popup that already exists. Showing goes through tryShow or showAt, and
 * when nothing is showing both require an anchor. On dismissal, onDismissed drops the popup so
 * that the next show builds a fresh one, and then notifies the caller's listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import androidx.appcompat.R;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

public class MenuPopup {
    private final Context context;
    private final MenuBuilder menu;
    private final boolean showOverflow;
    private final int popupStyleRes;
    private final int popupStyleAttr;
    /**
     * Created lazily by getPopup and cleared in onDismissed; null means nothing is showing.
     */
    private PopupController popup;
    private View anchor;
    private StateHandler.Listener callback;
    private boolean overlap;
    private int gravity = Gravity.START;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * createPopup registers this on every popup it builds, so each dismissal reaches onDismissed.
     */
    private final PopupWindow.OnDismissListener dismissHandler =
            new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onDismissed();
                }
            };

    public MenuPopup(Context context, MenuBuilder menu, View anchor,
                     boolean showOverflow, int popupStyleRes) {
        this(context, menu, anchor, showOverflow, popupStyleRes, 0);
    }

    public MenuPopup(Context context, MenuBuilder menu, View anchor,
                     boolean showOverflow, int popupStyleRes, int popupStyleAttr) {
        this.context = context;
        this.menu = menu;
        this.anchor = anchor;
        this.showOverflow = showOverflow;
        this.popupStyleRes = popupStyleRes;
        this.popupStyleAttr = popupStyleAttr;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    public void setOverlapAnchor(boolean overlap) {
        this.overlap = overlap;
        if (popup != null) {
            popup.setOverlap(overlap);
        }
    }

    /**
     * Only stored here; it reaches a popup when createPopup builds one, and showAtPosition reads
     * it again for positioned shows.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Throws when tryShow returns false, which happens only when nothing is showing and no anchor
     * is set.
     */
    public void show() {
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public PopupController getPopup() {
        if (popup == null) {
            popup = createPopup();
        }
        return popup;
    }

    /**
     * A popup that is already showing is left as it is and counts as success; otherwise an anchor
     * is required, and the popup is shown with no position and without forcing icons.
     */
    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }

        if (anchor == null) {
            return false;
        }

        showAtPosition(0, 0, false /* hasPosition */, false);
        return true;
    }

    /**
     * Same rules as tryShow, but x and y become the popup's offsets and icons are forced on.
     */
    public boolean showAt(int x, int y) {
        if (isShowing()) {
            return true;
        }

        if (anchor == null) {
            return false;
        }

        showAtPosition(x, y, true /* hasPosition */, true);
        return true;
    }

    private PopupController createPopup() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        final Point displaySize = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(displaySize);
        } else {
            display.getSize(displaySize);
        }

        final int smallestWidth = Math.min(displaySize.x, displaySize.y);
        final int minSmallestWidthCascading = context.getResources()
                .getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);
        // For example, a 1080 x 1920 display gives smallestWidth 1080, which is compared against
        // the library's minimum pixel width for cascading menus.
        final boolean enableCascadingSubmenus = smallestWidth >= minSmallestWidthCascading;

        PopupController popup;

        if (enableCascadingSubmenus) {
            popup = new CascadingPopup(context, anchor, popupStyleRes, popupStyleAttr, showOverflow);
        } else {
            popup = new StandardPopup(context, menu, anchor, popupStyleRes, popupStyleAttr, showOverflow);
        }

        // Settings are applied after construction, so a popup rebuilt after a dismissal picks up
        // the latest stored values.
        popup.addMenu(menu);
        popup.setOnDismissListener(dismissHandler);

        popup.setAnchorView(anchor);
        popup.setCallback(callback);

        popup.setOverlap(overlap);
        popup.setGravity(gravity);

        return popup;
    }

    /**
     * Shows the popup, optionally positioned at the given point.
     *
     * @param x               The x position of the anchor
     * @param y               The y position of the anchor
     * @param hasPosition     Whether or not the x and y position were provided.
     * @param forceShowIcon   Passed on to the popup before it is shown.
     */
    private void showAtPosition(int x, int y, boolean hasPosition, boolean forceShowIcon) {
        final PopupController popup = getPopup();

        popup.setForceShowIcon(forceShowIcon);

        if (hasPosition) {
            // Shift left by the anchor width when the resolved horizontal gravity is right.
            final int absGravity = GravityCompat.getAbsoluteGravity(gravity,
                    ViewCompat.getLayoutDirection(anchor));
            if ((absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // For example, x = 300 with an anchor 100 px wide becomes 200.
                x -= anchor.getWidth();
            }

            popup.setHorizontalOffset(x);
            popup.setVerticalOffset(y);

            // This simulates the anchor rect dimensions.
            final float density = context.getResources().getDisplayMetrics().density;
            // At density 2.0, halfSize is 48 px, so the epicenter is a 96 px square centred on the
            // point.
            final int halfSize = (int) (24 * density);
            popup.setEpicenterBounds(new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize));
        }

        popup.show();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Because the popup is cleared before the listener runs, isShowing is already false inside it,
     * and a show called from there builds a new popup.
     */
    protected void onDismissed() {
        popup = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * @return true if the popup is currently showing
     */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Sets the callback, also on the popup if one exists.
     *
     * @param cb
     */
    public void setCallback(StateHandler.Listener cb) {
        callback = cb;
        if (popup != null) {
            popup.setCallback(cb);
        }
    }
}
