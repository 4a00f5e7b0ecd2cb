package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the phone numbers of the active SIMs, one entry per SIM (null or empty where the number is
 * unknown). Without the phone state permission the list is empty.
 */
public class SimNumberProvider {
	private final Context context;

	public SimNumberProvider(Context context) {
		this.context = context;
	}

	public ArrayList<String> getNumbers() {
		ArrayList<String> numbers = new ArrayList<>();
		// This check comes first because the SIM lookups below need READ_PHONE_STATE.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return numbers;
		}
		// SubscriptionManager and its per-SIM list exist only from API 22 on.
		if (Build.VERSION.SDK_INT >= 22) {
			SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(
					Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> sims = subscriptions.getActiveSubscriptionInfoList();
			// A null list falls through to the single-line lookup below and does not give an empty
			// result.
			if (sims != null) {
				for (SubscriptionInfo sim : sims) {
					// getNumber can return null or an empty string. Such entries are kept so that
					// the list still has one entry per SIM.
					numbers.add(sim.getNumber());
				}
				return numbers;
			}
		}
		// Before API 22, or with no subscription list, the default SIM's number is used.
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		numbers.add(telephony.getLine1Number());
		return numbers;
	}
}
