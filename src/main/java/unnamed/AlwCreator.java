package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class AlwCreator implements Parcelable.Creator {
  @Override
  public final Object[] newArray(int size) {
    return new Alw[size];
  }

  @Override
  public final Object createFromParcel(Parcel source) {
    // Decodes fields from the header's end offset. Only field 2 is kept and any other id is
    // skipped, so a parcel without field 2 yields a null bundle.
    int dataEnd = ParcelReader.readHeader(source);
    Bundle cast = null;
    while (source.dataPosition() < dataEnd) {
      int fieldHeader = ParcelReader.readFieldHeader(source);
      switch (ParcelReader.getFieldId(fieldHeader)) {
        case 2:
          cast = ParcelReader.readBundle(source, fieldHeader);
          break;
        default:
          ParcelReader.skipField(source, fieldHeader);
      }
    }
    ParcelReader.finishHeader(source, dataEnd);
    return new Alw(cast);
  }
}
