/*
 * Parcelable sign-in result holding a version code, a result code and an extras bundle, written in
 * the safe-parcel format and read back by SignInResponseCreator.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Holds the sign in result.
 */
public class SignInResponse extends AbstractSafeParcelable {

	public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();

	private final int versionCode;
	private int resultCode;
	private Bundle extras;

	SignInResponse(int versionCode, int resultCode,
			Bundle extras) {
		this.versionCode = versionCode;
		this.resultCode = resultCode;
		this.extras = extras;
	}

	public int getResultCode() {
		return resultCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out under ids 1 to 3 between this header and finishObjectHeader;
		// SignInResponseCreator reads the same ids, so renumbering one side breaks the other.
		int cp = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, this.versionCode);
		SafeParcelWriter.writeInt(dest, 2, this.getResultCode());
		SafeParcelWriter.writeBundle(dest, 3, this.extras, false);
		SafeParcelWriter.finishObjectHeader(dest, cp);
	}

}
