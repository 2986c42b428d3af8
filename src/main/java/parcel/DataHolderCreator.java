/*
 * Rebuilds a DataHolder from a Parcel. A field loop reads up to five values by id and passes them
 * to the constructor. Two index tables are then filled on the result before it is returned. Fields
 * absent from the parcel keep null or 0.
 */
package parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import parcels.ParcelReader;

public final class DataHolderCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int q = ParcelReader.readHeader(parcel);
        Bundle bundle = null;
        CursorWindow[] cursorWindowArr = null;
        String[] strArr = null;
        int i = 0;
        int i2 = 0;
        // q is the end position returned by readHeader. Each field's header int carries its id in
        // the low 16 bits, which the char cast keeps. Ids other than 1, 2, 3, 4 and 1000 are
        // skipped, so unknown fields do not stop parsing.
        while (parcel.dataPosition() < q) {
            int readInt = parcel.readInt();
            char c = (char) readInt;
            if (c != 1) {
                if (c != 2) {
                    if (c != 3) {
                        if (c != 4) {
                            if (c != 1000) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                i = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            bundle = ParcelReader.readBundle(parcel, readInt);
                        }
                    } else {
                        i2 = ParcelReader.readInt(parcel, readInt);
                    }
                } else {
                    cursorWindowArr = ParcelReader.readTypedArray(parcel, readInt, CursorWindow.CREATOR);
                }
            } else {
                strArr = ParcelReader.readStringArray(parcel, readInt);
            }
        }
        ParcelReader.ensureAtEnd(parcel, q);
        DataHolder dataHolder = new DataHolder(i, strArr, cursorWindowArr, i2, bundle);
        dataHolder.r = new Bundle();
        int i3 = 0;
        while (true) {
            String[] strArr2 = dataHolder.q;
            if (i3 >= strArr2.length) {
                break;
            }
            // Each string in q is stored in r under its array index, so a later lookup by that
            // string yields its position.
            dataHolder.r.putInt(strArr2[i3], i3);
            i3++;
        }
        dataHolder.v = new int[dataHolder.s.length];
        int i4 = 0;
        int i5 = 0;
        while (true) {
            CursorWindow[] cursorWindowArr2 = dataHolder.s;
            if (i4 >= cursorWindowArr2.length) {
                return dataHolder;
            }
            dataHolder.v[i4] = i5;
            // This reduces to startPosition + numRows of window i4, so each later v entry holds
            // where the previous window ends: windows starting at 0 with 10 rows and at 8 with 5
            // rows give v = {0, 10}.
            i5 += dataHolder.s[i4].getNumRows() - (i5 - cursorWindowArr2[i4].getStartPosition());
            i4++;
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new DataHolder[i];
    }
}
