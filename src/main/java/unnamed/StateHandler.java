/*
 * Declares a contract for a component that saves and restores its state as a Parcelable, attaches
 * to a context and menu, reports whether it can handle a menu item or accept a submenu, handles
 * items, and passes change notices to registered listeners.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public interface StateHandler
{
    public static interface Listener
    {
        boolean matches(MenuBuilder session);
        void onChanged(MenuBuilder session, boolean reused);
    }

    Parcelable saveState();

    void restoreState(Parcelable inState);

    void attach(Context context, MenuBuilder session);

    boolean canHandle(MenuBuilder session, MenuItemImpl options);

    boolean accepts(SubMenuBuilder request);

    void setEnabled(boolean enabled);

    boolean handle(MenuBuilder session, MenuItemImpl options);

    void addListener(Listener listener);

    void notifyChanged(MenuBuilder session, boolean reused);

    int getStatus();

    boolean isReady();
}
