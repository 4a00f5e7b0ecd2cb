package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a SignInResponse back from a Parcel.
 */
public final class SignInResponseCreator implements Parcelable.Creator {
	@Override
	final public Object[] newArray(int size) {
		return new SignInResponse[size];
	}

	@Override
	final public Object createFromParcel(Parcel parcel) {
		int parcelPosition = SafeParcelReader.validateObjectHeader(parcel);
		int versionCode = 0;
		int resultCode = 0;
		Bundle extra = null;
		while (parcel.dataPosition() < parcelPosition) {
			int currentFieldId = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(currentFieldId)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, currentFieldId);
				break;
			case 2:
				resultCode = SafeParcelReader.readInt(parcel, currentFieldId);
				break;
			case 3:
				extra = SafeParcelReader.createBundle(parcel, currentFieldId);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, currentFieldId);
			}
		}
		// Fails if the read went past the end position given in the header.
		SafeParcelReader.ensureAtEnd(parcel, parcelPosition);
		return new SignInResponse(versionCode, resultCode, extra);
	}
}
