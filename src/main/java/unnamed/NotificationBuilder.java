package unnamed;

import android.app.Notification;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification builders for the app's channels.
 */
public class NotificationBuilder {

    /**
     * The platform builder with its actions as a public list and short names for title and text.
     */
    public static class Builder extends Notification.Builder {

        public final List<Notification.Action> actions = new ArrayList<Notification.Action>();

        public Builder(Context context, String channelId) {
            super(context, channelId);
        }

        public Builder setTitle(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public Builder setText(CharSequence text) {
            setContentText(text);
            return this;
        }

        @Override
        public Notification build() {
            setActions(actions.toArray(new Notification.Action[0]));
            return super.build();
        }
    }
}
