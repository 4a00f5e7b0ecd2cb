package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.ViewConfiguration;
import androidx.appcompat.R;

/**
 * Allows certain ActionBar-specific policy decisions based on the context in which the action bar
 * is displayed. These can be based on configuration, screen size, the current API level,
 * or the platform on which the code is being run.
 */
public class ActionBarPolicy {
    private Context context;

    public static ActionBarPolicy create(Context context) {
        return new ActionBarPolicy(context);
    }

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    /**
     * Max width in pixels of a stacked tab.
     */
    public int getStackedTabMaxWidth() {
        return this.context.getResources().getDimensionPixelSize(
                R.dimen.abc_action_bar_stacked_tab_max_width);
    }

    /**
     * Returns the number of items that should be shown on the action bar.
     */
    public int getScreenSizeBucket() {
        Configuration config = context.getResources().getConfiguration();
        int screenWidthDp = config.screenWidthDp;
        int screenHeightDp = config.screenHeightDp;
        int smallestScreenWidthDp = config.smallestScreenWidthDp;

        // Anything over 600 dp smallest width, over 600 dp wide, or at least 960x720 or 720x960
        // lands in the top bucket, 5.
        if (smallestScreenWidthDp <= 600 &&
                screenWidthDp <= 600 && ((screenWidthDp <= 960 || screenHeightDp <= 720) &&
                        ((screenWidthDp <= 720 || screenHeightDp <= 960)))) {
            // Below 500 dp wide and not larger than 640x480 or 480x640 counts as a small screen.
            if (screenWidthDp < 500 && ((screenWidthDp <= 640 || screenHeightDp <= 480) &&
                    ((screenWidthDp <= 480 || screenHeightDp <= 640)))) {
                if (screenWidthDp >= 360) {
                    return 3;
                }
                return 2;
            }
            return 4;
        }
        return 5;
    }

    /**
     * True if the action bar should include a visible "overflow" menu button that opens
     * the overflow listview
     */
    public boolean needsOverflowButton() {
        // From API 19 the button is always shown, whether or not a hardware menu key exists.
        if (Build.VERSION.SDK_INT >= 19) return true;
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public int getHalfScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean embedsTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    /**
     * @return The desired (non-padded) height of the action bar in pixels
     */
    public int getActionBarHeight() {
        int h = 0;

        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.ActionBar, R.attr.actionBarStyle, 0);

        h = a.getLayoutDimension(R.styleable.ActionBar_height, 0);

        Resources res = context.getResources();
        // The cap applies only when tabs are not embedded, so stacked tabs cannot push the bar
        // taller than the stacked maximum.
        if (!embedsTabs()) {
            // Limit to the stacked action bar's max height.
            h = Math.min(h, res.getDimensionPixelSize(
                    R.dimen.abc_action_bar_stacked_max_height));
        }

        // The typed array is recycled only after the height is read.
        a.recycle();
        return h;
    }

    /**
     * @return true if the application targets an SDK level below 14
     */
    public boolean targetsLegacySdk() {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
