package unnamed;

import android.content.Context;
import android.os.Parcelable;

/**
 * Contract for a handler of a Session that can save and restore its state as a Parcelable and tell
 * registered listeners about changes.
 */
public interface StateHandler
{
    public static interface Listener
    {
        /**
         * Lets a listener pick which sessions' changes it receives.
         */
        boolean matches(Session session);
        void onChanged(Session session, boolean reused);
    }

    Parcelable saveState();

    void restoreState(Parcelable inState);

    void attach(Context context, Session session);

    boolean canHandle(Session session, Options options);

    boolean accepts(Request request);

    void setEnabled(boolean enabled);

    boolean handle(Session session, Options options);

    void addListener(Listener listener);

    void notifyChanged(Session session, boolean reused);

    int getStatus();

    boolean isReady();
}
