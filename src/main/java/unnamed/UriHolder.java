package unnamed;

import android.net.Uri;

/**
 * Mutable pair of a pending flag and a Uri, both public and unset by default.
 */
public class UriHolder {
    public boolean pending = false;
    public Uri uri = null;
}
