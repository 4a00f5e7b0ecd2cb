package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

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
		int parcelPosition = ParcelReader.validateHeader(parcel);
		int versionCode = 0;
		int resultCode = 0;
		Bundle extra = null;
		while (parcel.dataPosition() < parcelPosition) {
			int currentFieldId = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(currentFieldId)) {
			case 1:
				versionCode = ParcelReader.readInt(parcel, currentFieldId);
				break;
			case 2:
				resultCode = ParcelReader.readInt(parcel, currentFieldId);
				break;
			case 3:
				extra = ParcelReader.readBundle(parcel, currentFieldId);
				break;
			default:
				ParcelReader.skipField(parcel, currentFieldId);
			}
		}
		// Fails if the read went past the end position given in the header.
		ParcelReader.ensureAtEnd(parcel, parcelPosition);
		return new SignInResponse(versionCode, resultCode, extra);
	}
}
