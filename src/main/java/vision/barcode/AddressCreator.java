/*
 * Rebuilds a Barcode.Address from one parcel section. It reads tagged fields until the section
 * ends, taking id 2 as the type and id 3 as the string array of lines, and skips any other id. An
 * id that never appears leaves type 0 or the lines null.
 */
package vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

public final class AddressCreator implements Parcelable.Creator {
    @Override  // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int type = 0;
        String[] addressLines = null;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id.
            switch(((char)header)) {
                case 2: {
                    type = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    addressLines = ParcelReader.createStringArray(parcel, header);
                    break;
                }
                default: {
                    ParcelReader.skipField(parcel, header);
                }
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new Barcode.Address(type, addressLines);
    }

    @Override  // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        // Sized for Parcel's array reads; every slot starts null.
        return new Barcode.Address[size];
    }
}
