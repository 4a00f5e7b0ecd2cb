package unnamed;

// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging.RemoteMessage), in the package
// the app imports it from: one push message read from the extras it came with ("data" and
// "notification" are nested bundles).

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	public String getCollapseKey() {
		return extras.getString("collapse_key");
	}

	/**
	 * This stub reads a nested "data" bundle. Firebase's RemoteMessage instead collects the
	 * message's top-level extras that are not reserved keys, so extras shaped for the real class
	 * give an empty map here.
	 */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		Bundle bundle = extras.getBundle("data");
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				data.put(key, bundle.getString(key));
			}
		}
		return data;
	}

	public String getFrom() {
		return extras.getString("from");
	}

	public String getMessageId() {
		return extras.getString("message_id");
	}

	public String getMessageType() {
		return extras.getString("message_type");
	}

	public int getOriginalPriority() {
		return extras.getInt("original_priority");
	}

	public int getPriority() {
		return extras.getInt("priority");
	}

	public long getSentTime() {
		return extras.getLong("sent_time");
	}

	public String getTo() {
		return extras.getString("to");
	}

	public int getTtl() {
		return extras.getInt("ttl");
	}

	public Notification getNotification() {
		Bundle bundle = extras.getBundle("notification");
		return bundle == null ? null : new Notification(bundle);
	}

	public static class Notification {
		private final Bundle values;

		Notification(Bundle values) {
			this.values = values;
		}

		public String getBody() {
			return values.getString("body");
		}

		public String getChannelId() {
			return values.getString("channel_id");
		}

		public String getClickAction() {
			return values.getString("click_action");
		}

		public String getColor() {
			return values.getString("color");
		}

		public String getIcon() {
			return values.getString("icon");
		}

		public String getImageUrl() {
			return values.getString("image_url");
		}

		public String getLink() {
			return values.getString("link");
		}

		public String getSound() {
			return values.getString("sound");
		}

		public String getTag() {
			return values.getString("tag");
		}

		public String getTitle() {
			return values.getString("title");
		}

		public String getTitleLocalizationKey() {
			return values.getString("title_loc_key");
		}
	}
}
