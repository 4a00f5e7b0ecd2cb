/*
 * Screen with a fixed "No Messages" title, built on LockableActivity so it is tracked in the app
 * state while started. onCreate sets the layout, then configures the action bar with no up arrow
 * or icon and a colored background.
 */
package cloud.dorralio.app;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cloud.dorralio.cloudalertapp.dorralio.R;


public class NoSubInfoActivity extends LockableActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_nosubinfoactivity);
        
        // Requires a theme with an action bar; the calls below use the result with no null check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("No Messages");

        actionBar.setIcon((Drawable) (null));
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.cla_official_secon_color_normal)));
    }
}
