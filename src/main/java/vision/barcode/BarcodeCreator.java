/*
 * Rebuilds a Barcode from one parcel section by reading tagged fields until the section's end and
 * decoding each by its id. Ints, strings, a byte array and a boolean hold the plain values, and
 * nested creators decode the corner points and the nine content objects. Decoded values are
 * gathered in locals and handed to the Barcode constructor in one call once the section is
 * consumed.
 */
package vision.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

public final class BarcodeCreator implements Parcelable.Creator {
    @Override  // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        // end is the position where this object's section stops; the loop runs while dataPosition
        // is below it, so an empty section yields a Barcode of defaults.
        int end = ParcelReader.readHeader(parcel);
        int format = 0;
        int valueFormat = 0;
        boolean isUnicode = false;
        String rawValue = null;
        String displayValue = null;
        Point[] cornerPoints = null;
        Barcode.Email email = null;
        Barcode.Phone phone = null;
        Barcode.UrlBookmark urlBookmark = null;
        Barcode.WiFi wifi = null;
        Barcode.Sms sms = null;
        Barcode.GeoPoint geoPoint = null;
        Barcode.CalendarEvent calendarEvent = null;
        Barcode.ContactInfo contactInfo = null;
        Barcode.DriverLicense driverLicense = null;
        byte[] rawBytes = null;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the id, so 524290 selects case
            // 2, while the full header still goes to each ParcelReader call. Ids may arrive in any
            // order, and a repeated id overwrites the earlier value.
            switch(((char)header)) {
                case 2: {
                    format = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    rawValue = ParcelReader.createString(parcel, header);
                    break;
                }
                case 4: {
                    displayValue = ParcelReader.createString(parcel, header);
                    break;
                }
                case 5: {
                    valueFormat = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 6: {
                    // Corner points are decoded with the platform's Point.CREATOR, matching the
                    // typed array written by Barcode.writeToParcel.
                    cornerPoints = ParcelReader.createTypedArray(parcel, header, Point.CREATOR);
                    break;
                }
                case 7: {
                    // Each content object is read with the CREATOR of its own nested class.
                    email = ParcelReader.createParcelable(parcel, header, Barcode.Email.CREATOR);
                    break;
                }
                case 8: {
                    phone = ParcelReader.createParcelable(parcel, header, Barcode.Phone.CREATOR);
                    break;
                }
                case 9: {
                    urlBookmark = ParcelReader.createParcelable(parcel, header, Barcode.UrlBookmark.CREATOR);
                    break;
                }
                case 10: {
                    wifi = ParcelReader.createParcelable(parcel, header, Barcode.WiFi.CREATOR);
                    break;
                }
                case 11: {
                    sms = ParcelReader.createParcelable(parcel, header, Barcode.Sms.CREATOR);
                    break;
                }
                case 12: {
                    geoPoint = ParcelReader.createParcelable(parcel, header, Barcode.GeoPoint.CREATOR);
                    break;
                }
                case 13: {
                    calendarEvent = ParcelReader.createParcelable(parcel, header, Barcode.CalendarEvent.CREATOR);
                    break;
                }
                case 14: {
                    contactInfo = ParcelReader.createParcelable(parcel, header, Barcode.ContactInfo.CREATOR);
                    break;
                }
                case 15: {
                    driverLicense = ParcelReader.createParcelable(parcel, header, Barcode.DriverLicense.CREATOR);
                    break;
                }
                case 16: {
                    rawBytes = ParcelReader.createByteArray(parcel, header);
                    break;
                }
                case 17: {
                    isUnicode = ParcelReader.readBoolean(parcel, header);
                    break;
                }
                default: {
                    // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                    // still decodes.
                    ParcelReader.skipField(parcel, header);
                }
            }
        }
        // Runs only after the loop has reached end; any id that never appeared leaves its initial
        // 0, false or null in the Barcode built below.
        ParcelReader.ensureAtEnd(parcel, end);
        return new Barcode(format, rawValue, displayValue, valueFormat, cornerPoints, email, phone, urlBookmark, wifi, sms, geoPoint, calendarEvent, contactInfo, driverLicense, rawBytes, isUnicode);
    }

    @Override  // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        // Sized for Parcel's array reads; every slot starts null.
        return new Barcode[size];
    }
}
