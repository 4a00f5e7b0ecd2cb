package cloud.dorralio.app;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import cloud.dorralio.cloudalertapp.dorralio.R;

import unnamed.ColorCompat;

public class NoSubInfoActivity extends LockableActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cla_nosubinfoactivity);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.b(false);
        actionBar.e(true);
        actionBar.a(false);
        actionBar.c(true);
        actionBar.a("No Messages");

        // The icon is cleared so only the "No Messages" title shows, on the secondary colour
        // background.
        actionBar.a((Drawable) (null));
        actionBar.b(new ColorDrawable(ColorCompat.getColor(this, R.color.cla_official_secon_color_normal)));
    }
}
