package unnamed;

import android.net.Uri;

/**
 * Mutable pair of a vibrate flag and a Uri, both public and unset by default.
 */
public class UriHolder {
    public boolean vibrate = false;
    public Uri uri = null;
}
