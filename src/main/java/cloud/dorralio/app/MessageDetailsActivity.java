/*
 * Shows one message's details from a Bundle passed under the "aropa" extra: start wraps the bundle
 * into an intent, and onCreate reads the logo bytes, nickname and text fields from it. The logo is
 * decoded into a 216 by 108 drawable and placed with the nickname in a custom action bar view,
 * then each detail string is written into its TextView. The action bar's up button closes the
 * screen through onOptionsItemSelected.
 */
package cloud.dorralio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ImageDecoder;

/*MessageDetailsActivity is a screen which is displayed when user tries to view the datails of a message.*/
public class MessageDetailsActivity extends LockableActivity {
    
    /**
     * sentAtView and sentAtDisplayView are both bound to the same view id, so they refer to the
     * same TextView.
     */
    TextView identificationNumberView, receivedAtView, categoryView, divisionView, sentAtView, sentAtDisplayView, contentView;

    Bundle messageExtras;
    
    private static Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("aropa", extras);
        return intent;
    }
    
    public static void start(Context context, Bundle extras) {
        context.startActivity(createIntent(context, extras));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Callers must launch through start so this bundle exists; without it messageExtras is
        // null and the reads below throw a NullPointerException.
        messageExtras = getIntent().getBundleExtra("aropa");

        /*put custom layout in actionBar*/
        byte[] iconByte = messageExtras.getByteArray("logo");
        // A missing logo only raises a short toast; the code still goes on to decode the null
        // array.
        if (iconByte == null) {
            Toast.makeText(this, "null array", Toast.LENGTH_SHORT).show();
        }
        // Target size for the decoded logo: 216 wide by 108 high, a 2:1 ratio.
        int height = 108;
        int width = 216;

        /*set Icon*/
        BitmapDrawable logoIcon = ImageDecoder.toDrawable(AppMain.getInstance().getContext(), iconByte, width, height);
        setContentView(R.layout.cla_messagedetailsactivity);
        
        // The default title and home icon are hidden and the up arrow and custom view are enabled,
        // so the custom layout inflated below takes the title's place.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        
        actionBar.setIcon((Drawable) (null));

        // Home display is turned back on after the icon is cleared with null, so the up arrow
        // shows with no app icon beside it.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.cla_actionBarBG)));
        
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because setCustomView attaches it to the action bar.
        View view = inflater.inflate(R.layout.cla_actionbar_title, null);
        TextView nickname = (TextView) view.findViewById(R.id.actionbarTitle);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.actionbarImage);
        nickname.setText(messageExtras.getString("nickname"));
        imageIcon.setImageDrawable(logoIcon);
        
        actionBar.setCustomView(view);
        
        
        // These lookups come after setContentView, since findViewById needs the inflated layout.
        identificationNumberView = (TextView)findViewById(R.id.msg_detailsactivity_tv_identificationnumber);
        receivedAtView = (TextView)findViewById(R.id.msg_detailsactivity_tv_recvdat);
        categoryView = (TextView)findViewById(R.id.msg_detailsactivity_tv_category);
        divisionView = (TextView)findViewById(R.id.msg_detailsactivity_tv_division);
        sentAtView = (TextView)findViewById(R.id.msg_detailsactivity_tv_sent_at);
        sentAtDisplayView = (TextView)findViewById(R.id.msg_detailsactivity_tv_sent_at);
        contentView = (TextView)findViewById(R.id.msg_details_tv_msgcontent);
        
        
        /*Setting the detail view with the data recieved through intent*/
        identificationNumberView.setText(messageExtras.getString("msgid"));
        // A missing key gives null from getString, which TextView.setText shows as empty text.
        sentAtView.setText(messageExtras.getString("sentat"));
        receivedAtView.setText(messageExtras.getString("receivedat"));
        categoryView.setText(messageExtras.getString("category"));
        divisionView.setText(messageExtras.getString("division"));
        contentView.setText(messageExtras.getString("msgcontent"));
        
        
    }
    
    /**
     * The home button closes this screen
     * @param item the selected menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedID = item.getItemId();
        // Only the action bar's home (up) button is handled; returning false leaves any other item
        // to default handling.
        if (selectedID == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }
}
