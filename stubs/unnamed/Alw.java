package unnamed;

// Stand-in for a Play services internal parcelable holding one Bundle (read back by AlwCreator).

import android.os.Bundle;

public class Alw {
	private final Bundle bundle;

	public Alw(Bundle bundle) {
		this.bundle = bundle;
	}
}
