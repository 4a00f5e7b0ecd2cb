/*
 * Rebuilds a SignInResponse from a parcel by reading safe-parcel fields up to the object's end
 * position, matching the ids 1 to 3 that SignInResponse writes.
 */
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
		// Fields may arrive in any order; ones that are absent keep their defaults of 0 or null.
		while (parcel.dataPosition() < parcelPosition) {
			int fieldHeader = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(fieldHeader)) {
			case 1:
				versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 2:
				resultCode = SafeParcelReader.readInt(parcel, fieldHeader);
				break;
			case 3:
				extra = SafeParcelReader.createBundle(parcel, fieldHeader);
				break;
			default:
				// Unknown ids are skipped, so a parcel carrying extra fields still reads.
				SafeParcelReader.skipUnknownField(parcel, fieldHeader);
			}
		}
		// Checks that reading stopped exactly at the object's end before the result is built.
		SafeParcelReader.ensureAtEnd(parcel, parcelPosition);
		return new SignInResponse(versionCode, resultCode, extra);
	}
}
