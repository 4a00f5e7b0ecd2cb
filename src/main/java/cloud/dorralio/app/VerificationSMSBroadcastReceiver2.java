/*
 * Listens for an SMS delivered through the Google Play services SMS Retriever and passes the
 * numeric code inside it to the verification page. startRetriever registers this receiver on the
 * page for the SMS_RETRIEVED action and then starts the retriever task. onReceive checks the
 * action and status, and handleCode pulls the code out with extractCode; once a code is found it
 * unregisters before notifying the page. The registered flag is shared by startRetriever and
 * unregister, so unregister only calls unregisterReceiver while a registration is recorded.
 * joinSimNumbers is a separate static helper that joins the numbers returned by SimNumberProvider
 * with '|'.
 */
package cloud.dorralio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.SimNumberProvider;
import unnamed.SmsRetrieverFactory;

/** this class uses the Android SMS Retriever API to receive SMS messages.
 */
public class VerificationSMSBroadcastReceiver2 extends BroadcastReceiver {

    /**
     * Set to true as soon as the receiver is registered; unregister reads it so that
     * unregisterReceiver is only called while the receiver is recorded as registered.
     */
    private boolean registered = false;
    private RGVerifySIMSMSPage page;

    public VerificationSMSBroadcastReceiver2(RGVerifySIMSMSPage page) {
        this.page = page;
        registered = false;
    }

    public void startRetriever() {
        IntentFilter smsReceivedIF = new IntentFilter();
        smsReceivedIF.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");

        // The receiver is registered before the retriever task is started, so it is already
        // listening when the task begins.
        page.registerReceiver(this, smsReceivedIF);
        registered = true;

        Task<Void> task = SmsRetrieverFactory.create(page).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                AppLog.info(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "Received onSuccess on retriever start");
                registered = true;
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppLog.info(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "Received onFailure on retriever start");
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "started onReceive");
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            AppLog.info(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "is SMS_RETRIEVED_ACTION");
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            // status code 0 means success
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                AppLog.info(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "is SUCCESS");
                // get SMS message contents
                String sms = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                // Broadcasts with any status other than SUCCESS are ignored, and the receiver
                // stays registered until unregister is called.
                handleCode(sms);
            }
        }
    }

    /**
     * Unregisters before notifying the page, so a later broadcast cannot deliver a second code. An
     * SMS without a valid code leaves the receiver listening.
     */
    private void handleCode(String sms) {
        String code = extractCode(sms);
        if (code != null) {
            unregister();
            AppLog.debug(VerificationSMSBroadcastReceiver2.class.getSimpleName(), "code from broadcast reciever received");
            page.onVerificationCodeReceived(code);
        }
    }

    public void unregister() {
        if (this.registered) {
            page.unregisterReceiver(this);
            this.registered = false;
        }
    }

    /**
     * Returns the text between the first "APP-AUTH-CODE-" and the next '.', but only if that text
     * parses as a long. For example, "Your APP-AUTH-CODE-123456. Thanks" gives "123456".
     * "APP-AUTH-CODE-12a4." gives null, and so does "APP-AUTH-CODE-." because an empty string
     * fails to parse. A message with no '.' after the prefix also gives null.
     */
    private String extractCode(String input) {
        String code_prefix = "APP-AUTH-CODE-";

        int pos1 = input.indexOf(code_prefix);
        if (pos1 > -1) {
            int pos2 = input.indexOf('.', pos1);
            if (pos2 > -1) {
                String code = input.substring(pos1+code_prefix.length(), pos2);
                try {
                    // The parse only validates the text; the substring itself is returned, so a
                    // code such as "007" keeps its leading zeros.
                    Long.parseLong(code); // force code to be a long value
                    return code;
                } catch (NumberFormatException ignored) {}
            }
        }
        return null;
    }


    /**
     * Puts '|' between entries and turns a null entry into an empty slot. For example, ["111",
     * null, "333"] gives "111||333", and an empty list gives "".
     */
    public static String joinSimNumbers(Context context) {
        SimNumberProvider manager = new SimNumberProvider(context);
        ArrayList<String> phoneNumbers = manager.getNumbers();
        String retval = "";
        for (int i = 0; i < phoneNumbers.size(); i++) {
            if(i > 0) retval += '|';
            String nbr = phoneNumbers.get(i);
            if (nbr != null) retval += nbr;
        }
        return retval;
    }
}
