package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the sign in result.
 */
public class SignInResponse extends ParcelableBase {

	/**
	 * Reading a parcel back is done by SignInResponseCreator, which must use the same field ids.
	 */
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
		int cp = ParcelWriter.beginObject(dest);
		ParcelWriter.writeInt(dest, 1, this.versionCode);
		ParcelWriter.writeInt(dest, 2, this.getResultCode());
		ParcelWriter.writeBundle(dest, 3, this.extras, false);
		ParcelWriter.finishObject(dest, cp);
	}

}
