/*
 * Rebuilds an Alw from a SafeParcel-encoded Parcel. The object header gives the end offset, and
 * each field header is then read in turn. Field 2 becomes the Bundle and any other field id is
 * skipped.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AlwCreator implements Parcelable.Creator {
  @Override
  public final Object[] newArray(int size) {
    return new Alw[size];
  }

  @Override
  public final Object createFromParcel(Parcel source) {
    int dataEnd = SafeParcelReader.validateObjectHeader(source);
    Bundle bundle = null;
    while (source.dataPosition() < dataEnd) {
      int fieldHeader = SafeParcelReader.readHeader(source);
      switch (SafeParcelReader.getFieldId(fieldHeader)) {
        case 2:
          bundle = SafeParcelReader.createBundle(source, fieldHeader);
          break;
        default:
          SafeParcelReader.skipUnknownField(source, fieldHeader);
      }
    }
    SafeParcelReader.ensureAtEnd(source, dataEnd);
    // If field 2 never appears, the Alw gets a null Bundle.
    return new Alw(bundle);
  }
}
