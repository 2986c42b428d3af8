/*
 * Holds one detected barcode: its format, its raw and display values, its raw bytes, its corner
 * points and a Unicode flag, plus one nested object for each kind of structured content. Some of
 * these nest further: a calendar event holds two date-times, and contact info holds a name and
 * arrays of phones, emails and addresses. Every class writes itself to a Parcel as one section,
 * opened by ParcelWriter.beginSection and closed by endSection, with each value tagged by a small
 * integer id starting at 2. Nested objects are written inside the parent's section, so one parcel
 * carries the whole tree. Each multi-argument constructor takes its values in id order.
 */
package vision.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import app.logging.ParcelWriter;
import parceling.ParcelableBase;

/**
 * A barcode detected by the BarcodeDetector.
 */
public final class Barcode extends ParcelableBase {

    /**
     * BarcodeCreator walks the section written by writeToParcel and maps ids 2 to 17 back onto the
     * constructor's arguments. It skips unknown ids, and any id that never appears leaves zero,
     * false or null.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<Barcode> CREATOR = new BarcodeCreator();

    /**
     * The format type of the barcode.
     */
    public int format;

    /**
     * The barcode value as a string.
     */
    @RecentlyNonNull
    public String rawValue;

    /**
     * The barcode value as bytes.
     */
    @RecentlyNonNull
    public byte[] rawBytes;

    /**
     * The displayable barcode value.
     */
    @RecentlyNonNull
    public String displayValue;

    /**
     * Barcode value content-type
     */
    public int valueFormat;

    /**
     * Corner points of the barcode.
     */
    @RecentlyNonNull
    public Point[] cornerPoints;

    /**
     * Whether the value is Unicode.
     */
    public boolean isUnicode;

    /**
     * An email message.
     */
    @RecentlyNonNull
    public Email email;

    /**
     * A phone number.
     */
    @RecentlyNonNull
    public Phone phone;

    /**
     * A URL bookmark.
     */
    @RecentlyNonNull
    public UrlBookmark urlBookmark;

    /**
     * Wifi connection info.
     */
    @RecentlyNonNull
    public WiFi wifi;

    /**
     * An SMS message.
     */
    @RecentlyNonNull
    public Sms sms;

    /**
     * A geographic location.
     */
    @RecentlyNonNull
    public GeoPoint geoPoint;

    /**
     * A calendar event.
     */
    @RecentlyNonNull
    public CalendarEvent calendarEvent;

    /**
     * Contact information.
     */
    @RecentlyNonNull
    public ContactInfo contactInfo;

    /**
     * A driver license.
     */
    @RecentlyNonNull
    public DriverLicense driverLicense;

    /**
     * An email.
     */
    public static final class Email extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 7 with this creator; ContactInfo writes its Email
         * objects as a typed array under its own id 6.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<Email> CREATOR = new EmailCreator();

        /**
         * Type of the email
         */
        public int type;

        /**
         * Email address
         */
        @RecentlyNonNull
        public String address;

        /**
         * Email subject
         */
        @RecentlyNonNull
        public String subject;

        /**
         * Email message body
         */
        @RecentlyNonNull
        public String body;

        /**
         * Leaves type at 0 and address, subject and body null.
         */
        public Email() {
        }

        /**
         * Writes type as id 2, then address, subject and body as ids 3 to 5, the same order in
         * which the four-argument constructor takes them.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            // The returned start position is handed to endSection at the end, so every write for
            // this object has to sit between the two calls.
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeInt(out, 2, type);
            ParcelWriter.writeString(out, 3, address);
            ParcelWriter.writeString(out, 4, subject);
            ParcelWriter.writeString(out, 5, body);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Stores the references as given, without copying or null checks.
         */
        public Email(int type, @RecentlyNonNull String address, @RecentlyNonNull String subject, @RecentlyNonNull String body) {
            this.type = type;
            this.address = address;
            this.subject = subject;
            this.body = body;
        }
    }

    /**
     * A phone number.
     */
    public static final class Phone extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 8 with this creator; ContactInfo writes arrays of
         * Phone under its id 5.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();

        /**
         * Type of the phone
         */
        public int type;

        /**
         * Phone number
         */
        @RecentlyNonNull
        public String number;

        /**
         * Leaves type at 0 and number null.
         */
        public Phone() {
        }

        /**
         * Writes type as id 2 and number as id 3 inside one section.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeInt(out, 2, type);
            ParcelWriter.writeString(out, 3, number);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Takes type then number, in write order.
         */
        public Phone(int type, @RecentlyNonNull String number) {
            this.type = type;
            this.number = number;
        }
    }

    /**
     * A url bookmark.
     */
    public static final class UrlBookmark extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 9 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<UrlBookmark> CREATOR = new UrlBookmarkCreator();

        /**
         * URL bookmark title
         */
        @RecentlyNonNull
        public String title;

        /**
         * URL bookmark url
         */
        @RecentlyNonNull
        public String url;

        public UrlBookmark() {
        }

        /**
         * Writes title as id 2 and url as id 3, matching the constructor's parameter order.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, title);
            ParcelWriter.writeString(out, 3, url);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Takes title then url; both are Strings, so swapped arguments still compile.
         */
        public UrlBookmark(@RecentlyNonNull String title, @RecentlyNonNull String url) {
            this.title = title;
            this.url = url;
        }
    }

    /**
     * An SMS message.
     */
    public static final class Sms extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 11 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<Sms> CREATOR = new SmsCreator();

        /**
         * Sms message content
         */
        @RecentlyNonNull
        public String message;

        /**
         * Sms recipient phone number
         */
        @RecentlyNonNull
        public String number;

        public Sms() {
        }

        /**
         * Writes number as id 2 and message as id 3, the reverse of the field declarations; the
         * constructor also takes number first.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, number);
            ParcelWriter.writeString(out, 3, message);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Argument order is number then message; swapping them at a call site compiles silently
         * because both are Strings.
         */
        public Sms(@RecentlyNonNull String number, @RecentlyNonNull String message) {
            this.number = number;
            this.message = message;
        }
    }

    /**
     * A geographic location given by latitude and longitude.
     */
    public static final class GeoPoint extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 12 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();

        /**
         * Geo latitude
         */
        public double latitude;

        /**
         * Geo longitude
         */
        public double longitude;

        /**
         * Both coordinates start at 0.0.
         */
        public GeoPoint() {
        }

        /**
         * Writes each double by hand, as a header int followed by the eight-byte value, instead of
         * going through a ParcelWriter helper as the other classes do.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            // The header that follows works out as 524290 = 8 * 65536 + 2, an 8-byte payload under
            // id 2; the longitude header 524291 = 8 * 65536 + 3 differs only in the id.
            double latitude = this.latitude;
            // field header: payload size 8 in the high 16 bits, field id in the low 16 bits
            out.writeInt(524290);
            out.writeDouble(latitude);
            double longitude = this.longitude;
            out.writeInt(524291);
            out.writeDouble(longitude);
            // Closes the section after exactly two 12-byte fields, each a 4-byte header plus an
            // 8-byte double.
            ParcelWriter.endSection(out, start);
        }

        /**
         * Stores the coordinates without range checks, so any double is kept as is.
         */
        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A wifi connection info.
     */
    public static final class WiFi extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 10 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<WiFi> CREATOR = new WiFiCreator();

        /**
         * WiFi encryption type
         */
        public int encryptionType;

        /**
         * WiFi access point SSID
         */
        @RecentlyNonNull
        public String ssid;

        /**
         * WiFi access point password
         */
        @RecentlyNonNull
        public String password;

        /**
         * Leaves encryptionType at 0 and both strings null.
         */
        public WiFi() {
        }

        /**
         * Writes ssid, password and encryptionType as ids 2, 3 and 4. The int comes last here
         * although it is declared first, and the constructor follows the written order.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, ssid);
            ParcelWriter.writeString(out, 3, password);
            ParcelWriter.writeInt(out, 4, encryptionType);
            ParcelWriter.endSection(out, start);
        }

        public WiFi(@RecentlyNonNull String ssid, @RecentlyNonNull String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }
    }

    /**
     * A driver license data structure.
     */
    public static final class DriverLicense extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 15 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<DriverLicense> CREATOR = new DriverLicenseCreator();

        /**
         * Document type
         */
        @RecentlyNonNull
        public String documentType;

        /**
         * First name
         */
        @RecentlyNonNull
        public String firstName;

        /**
         * Middle name
         */
        @RecentlyNonNull
        public String middleName;

        /**
         * Last name
         */
        @RecentlyNonNull
        public String lastName;

        /**
         * Gender
         */
        @RecentlyNonNull
        public String gender;

        /**
         * Address street
         */
        @RecentlyNonNull
        public String addressStreet;

        /**
         * Address city
         */
        @RecentlyNonNull
        public String addressCity;

        /**
         * Address state
         */
        @RecentlyNonNull
        public String addressState;

        /**
         * Address zip code
         */
        @RecentlyNonNull
        public String addressZip;

        /**
         * License number
         */
        @RecentlyNonNull
        public String licenseNumber;

        /**
         * Issue date
         */
        @RecentlyNonNull
        public String issueDate;

        /**
         * Expiry date
         */
        @RecentlyNonNull
        public String expiryDate;

        /**
         * Date of birth
         */
        @RecentlyNonNull
        public String birthDate;

        /**
         * Name suffix
         */
        @RecentlyNonNull
        public String suffix;

        /**
         * Leaves all fourteen strings null.
         */
        public DriverLicense() {
        }

        /**
         * Writes the fourteen strings under ids 2 to 15. suffix is id 6, between lastName and
         * gender, so the written order follows the constructor's parameters rather than the field
         * declarations.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, documentType);
            ParcelWriter.writeString(out, 3, firstName);
            ParcelWriter.writeString(out, 4, middleName);
            ParcelWriter.writeString(out, 5, lastName);
            ParcelWriter.writeString(out, 6, suffix);
            ParcelWriter.writeString(out, 7, gender);
            ParcelWriter.writeString(out, 8, addressStreet);
            ParcelWriter.writeString(out, 9, addressCity);
            ParcelWriter.writeString(out, 10, addressState);
            ParcelWriter.writeString(out, 11, addressZip);
            ParcelWriter.writeString(out, 12, licenseNumber);
            ParcelWriter.writeString(out, 13, issueDate);
            ParcelWriter.writeString(out, 14, expiryDate);
            ParcelWriter.writeString(out, 15, birthDate);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Takes suffix fifth, right after lastName; all fourteen arguments are Strings, so a
         * shifted argument still compiles and lands in the wrong field.
         */
        public DriverLicense(@RecentlyNonNull String documentType, @RecentlyNonNull String firstName, @RecentlyNonNull String middleName, @RecentlyNonNull String lastName, @RecentlyNonNull String suffix, @RecentlyNonNull String gender, @RecentlyNonNull String addressStreet, @RecentlyNonNull String addressCity, @RecentlyNonNull String addressState, @RecentlyNonNull String addressZip, @RecentlyNonNull String licenseNumber, @RecentlyNonNull String issueDate, @RecentlyNonNull String expiryDate, @RecentlyNonNull String birthDate) {
            this.documentType = documentType;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.suffix = suffix;
            this.gender = gender;
            this.addressStreet = addressStreet;
            this.addressCity = addressCity;
            this.addressState = addressState;
            this.addressZip = addressZip;
            this.licenseNumber = licenseNumber;
            this.issueDate = issueDate;
            this.expiryDate = expiryDate;
            this.birthDate = birthDate;
        }
    }

    /**
     * A contact person's name.
     */
    public static final class PersonName extends ParcelableBase {

        /**
         * ContactInfo writes its PersonName as a nested parcelable under its id 2.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<PersonName> CREATOR = new PersonNameCreator();

        /**
         * Contact person's first name
         */
        @RecentlyNonNull
        public String first;

        /**
         * Contact person's middle name
         */
        @RecentlyNonNull
        public String middle;

        /**
         * Contact person's last name
         */
        @RecentlyNonNull
        public String last;

        /**
         * Contact person's name suffix
         */
        @RecentlyNonNull
        public String suffix;

        /**
         * Contact person's name prefix
         */
        @RecentlyNonNull
        public String prefix;

        /**
         * Contact person's pronunciation
         */
        @RecentlyNonNull
        public String pronunciation;

        /**
         * Contact person's formatted name
         */
        @RecentlyNonNull
        public String formattedName;

        /**
         * Leaves all seven strings null.
         */
        public PersonName() {
        }

        /**
         * Writes formattedName and pronunciation first as ids 2 and 3, then prefix, first, middle,
         * last and suffix as ids 4 to 8, the same order as the seven-argument constructor.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, formattedName);
            ParcelWriter.writeString(out, 3, pronunciation);
            ParcelWriter.writeString(out, 4, prefix);
            ParcelWriter.writeString(out, 5, first);
            ParcelWriter.writeString(out, 6, middle);
            ParcelWriter.writeString(out, 7, last);
            ParcelWriter.writeString(out, 8, suffix);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Takes seven Strings in write order, starting with formattedName rather than first; a
         * shifted argument compiles unnoticed.
         */
        public PersonName(@RecentlyNonNull String formattedName, @RecentlyNonNull String pronunciation, @RecentlyNonNull String prefix, @RecentlyNonNull String first, @RecentlyNonNull String middle, @RecentlyNonNull String last, @RecentlyNonNull String suffix) {
            this.formattedName = formattedName;
            this.pronunciation = pronunciation;
            this.prefix = prefix;
            this.first = first;
            this.middle = middle;
            this.last = last;
            this.suffix = suffix;
        }
    }

    /**
     * Contact information.
     */
    public static final class ContactInfo extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 14 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();

        /**
         * Contact person's name
         */
        @RecentlyNonNull
        public PersonName name;

        /**
         * Contact person's organization
         */
        @RecentlyNonNull
        public String organization;

        /**
         * Contact person's title
         */
        @RecentlyNonNull
        public String title;

        /**
         * Contact person's phones
         */
        @RecentlyNonNull
        public Phone[] phones;

        /**
         * Contact person's emails
         */
        @RecentlyNonNull
        public Email[] emails;

        /**
         * Contact person's urls
         */
        @RecentlyNonNull
        public String[] urls;

        /**
         * Contact person's addresses
         */
        @RecentlyNonNull
        public Address[] addresses;

        /**
         * Leaves name, both strings and all four arrays null.
         */
        public ContactInfo() {
        }

        /**
         * Mixes three kinds of writes: the nested PersonName as id 2, plain strings as ids 3 and
         * 4, typed arrays of Phone, Email and Address as ids 5, 6 and 8, and a String array of
         * urls as id 7.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            // flags is handed on unchanged to each nested and array write in this method.
            ParcelWriter.writeParcelable(out, 2, name, flags);
            ParcelWriter.writeString(out, 3, organization);
            ParcelWriter.writeString(out, 4, title);
            ParcelWriter.writeTypedArray(out, 5, phones, flags);
            ParcelWriter.writeTypedArray(out, 6, emails, flags);
            ParcelWriter.writeStringArray(out, 7, urls);
            ParcelWriter.writeTypedArray(out, 8, addresses, flags);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Arrays are stored by reference, so later changes to a caller's array show up here and in
         * any later parcel.
         */
        public ContactInfo(@RecentlyNonNull PersonName name, @RecentlyNonNull String organization, @RecentlyNonNull String title, @RecentlyNonNull Phone[] phones, @RecentlyNonNull Email[] emails, @RecentlyNonNull String[] urls, @RecentlyNonNull Address[] addresses) {
            this.name = name;
            this.organization = organization;
            this.title = title;
            this.phones = phones;
            this.emails = emails;
            this.urls = urls;
            this.addresses = addresses;
        }
    }

    /**
     * A physical address.
     *
     * @see ContactInfo
     */
    public static final class Address extends ParcelableBase {

        /**
         * AddressCreator, the creator built here, reads id 2 as type and id 3 as addressLines and
         * skips any other id.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

        /**
         * Type of the address
         */
        public int type;

        /**
         * An array of address lines
         */
        @RecentlyNonNull
        public String[] addressLines;

        /**
         * Leaves type at 0 and addressLines null.
         */
        public Address() {
        }

        /**
         * Writes type as id 2 and the lines as a String array under id 3; these ids must stay in
         * step with AddressCreator.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeInt(out, 2, type);
            ParcelWriter.writeStringArray(out, 3, addressLines);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Stores the lines array by reference.
         */
        public Address(int type, @RecentlyNonNull String[] addressLines) {
            this.type = type;
            this.addressLines = addressLines;
        }
    }

    /**
     * A calendar event.
     */
    public static final class CalendarEvent extends ParcelableBase {

        /**
         * BarcodeCreator reads a Barcode's id 13 with this creator.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<CalendarEvent> CREATOR = new CalendarEventCreator();

        /**
         * Calendar event status
         */
        @RecentlyNonNull
        public String status;

        /**
         * Calendar event short description
         */
        @RecentlyNonNull
        public String summary;

        /**
         * Calendar event detailed description
         */
        @RecentlyNonNull
        public String description;

        /**
         * Calendar event location
         */
        @RecentlyNonNull
        public String location;

        /**
         * Calendar event organizer
         */
        @RecentlyNonNull
        public String organizer;

        /**
         * Calendar event start date
         */
        @RecentlyNonNull
        public Barcode.DateTime start;

        /**
         * Calendar event end date
         */
        @RecentlyNonNull
        public Barcode.DateTime end;

        /**
         * Leaves all five strings and both DateTime references null.
         */
        public CalendarEvent() {
        }

        /**
         * Writes summary, description, location, organizer and status as ids 2 to 6, then start
         * and end as nested DateTime parcelables under ids 7 and 8.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            // This local int start hides the DateTime field of the same name for the rest of the
            // method.
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeString(out, 2, summary);
            ParcelWriter.writeString(out, 3, description);
            ParcelWriter.writeString(out, 4, location);
            ParcelWriter.writeString(out, 5, organizer);
            ParcelWriter.writeString(out, 6, status);
            // this.start is needed because a bare start here would be the int section position
            // from above, not the DateTime.
            ParcelWriter.writeParcelable(out, 7, this.start, flags);
            ParcelWriter.writeParcelable(out, 8, end, flags);
            // The bare start here is the local int, which is what endSection expects.
            ParcelWriter.endSection(out, start);
        }

        /**
         * Takes status fifth, after organizer, following write order rather than field declaration
         * order.
         */
        public CalendarEvent(@RecentlyNonNull String summary, @RecentlyNonNull String description, @RecentlyNonNull String location, @RecentlyNonNull String organizer, @RecentlyNonNull String status, @RecentlyNonNull Barcode.DateTime start, @RecentlyNonNull Barcode.DateTime end) {
            this.summary = summary;
            this.description = description;
            this.location = location;
            this.organizer = organizer;
            this.status = status;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * A DateTime data structure.
     *
     * @see CalendarEvent
     */
    public static final class DateTime extends ParcelableBase {

        /**
         * CalendarEvent writes its start and end through this type as nested parcelables.
         */
        @RecentlyNonNull
        public static final Parcelable.Creator<DateTime> CREATOR = new DateTimeCreator();

        /**
         * Date/time elements
         */
        public int year;
        /**
         * month through seconds are stored exactly as given, with no range check in this class.
         */
        public int month;
        public int day;
        public int hours;
        public int minutes;
        public int seconds;

        /**
         * True if the DateTime is in UTC time
         */
        public boolean isUtc;

        /**
         * Date/time as a raw string
         */
        @RecentlyNonNull
        public String rawValue;

        /**
         * All numbers start at 0, isUtc at false and rawValue at null.
         */
        public DateTime() {
        }

        /**
         * Writes the six date and time numbers as ids 2 to 7, isUtc as a boolean under id 8 and
         * rawValue as id 9.
         */
        @Override
        public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
            int start = ParcelWriter.beginSection(out, 20293);
            ParcelWriter.writeInt(out, 2, year);
            ParcelWriter.writeInt(out, 3, month);
            ParcelWriter.writeInt(out, 4, day);
            ParcelWriter.writeInt(out, 5, hours);
            ParcelWriter.writeInt(out, 6, minutes);
            ParcelWriter.writeInt(out, 7, seconds);
            ParcelWriter.writeBoolean(out, 8, isUtc);
            ParcelWriter.writeString(out, 9, rawValue);
            ParcelWriter.endSection(out, start);
        }

        /**
         * Parameters follow the write order of ids 2 to 9.
         */
        public DateTime(int year, int month, int day, int hours, int minutes, int seconds, boolean isUtc, @RecentlyNonNull String rawValue) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.isUtc = isUtc;
            this.rawValue = rawValue;
        }
    }

    /**
     * Every reference field starts null, format and valueFormat start at 0, and isUnicode starts
     * at false.
     */
    public Barcode() {
    }

    /**
     * Writes ids 2 to 17 in one section: the simple values first, then the nine nested content
     * objects as ids 7 to 15, then rawBytes and isUnicode.
     */
    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int start = ParcelWriter.beginSection(out, 20293);
        ParcelWriter.writeInt(out, 2, format);
        ParcelWriter.writeString(out, 3, rawValue);
        ParcelWriter.writeString(out, 4, displayValue);
        ParcelWriter.writeInt(out, 5, valueFormat);
        // cornerPoints goes out as a typed array of android.graphics.Point, which BarcodeCreator
        // reads back with Point.CREATOR.
        ParcelWriter.writeTypedArray(out, 6, cornerPoints, flags);
        // Each content object is written as a nested parcelable under its own id, with flags
        // passed through.
        ParcelWriter.writeParcelable(out, 7, email, flags);
        ParcelWriter.writeParcelable(out, 8, phone, flags);
        ParcelWriter.writeParcelable(out, 9, urlBookmark, flags);
        ParcelWriter.writeParcelable(out, 10, wifi, flags);
        ParcelWriter.writeParcelable(out, 11, sms, flags);
        ParcelWriter.writeParcelable(out, 12, geoPoint, flags);
        ParcelWriter.writeParcelable(out, 13, calendarEvent, flags);
        ParcelWriter.writeParcelable(out, 14, contactInfo, flags);
        ParcelWriter.writeParcelable(out, 15, driverLicense, flags);
        // rawBytes is written as id 16, near the end, although it is declared second among the
        // fields.
        ParcelWriter.writeByteArray(out, 16, rawBytes);
        ParcelWriter.writeBoolean(out, 17, isUnicode);
        ParcelWriter.endSection(out, start);
    }

    /**
     * Parameters come in id order 2 to 17, which is the order BarcodeCreator passes its decoded
     * values and which puts rawBytes and isUnicode last. Every reference is stored as given,
     * without copying or null checks.
     */
    public Barcode(int format, @RecentlyNonNull String rawValue, @RecentlyNonNull String displayValue, int valueFormat, @RecentlyNonNull Point[] cornerPoints, @RecentlyNonNull Email email, @RecentlyNonNull Phone phone, @RecentlyNonNull UrlBookmark urlBookmark, @RecentlyNonNull WiFi wifi, @RecentlyNonNull Sms sms, @RecentlyNonNull GeoPoint geoPoint, @RecentlyNonNull CalendarEvent calendarEvent, @RecentlyNonNull ContactInfo contactInfo, @RecentlyNonNull DriverLicense driverLicense, @RecentlyNonNull byte[] rawBytes, boolean isUnicode) {
        this.format = format;
        this.rawValue = rawValue;
        this.rawBytes = rawBytes;
        this.displayValue = displayValue;
        this.valueFormat = valueFormat;
        this.cornerPoints = cornerPoints;
        this.isUnicode = isUnicode;
        this.email = email;
        this.phone = phone;
        this.urlBookmark = urlBookmark;
        this.wifi = wifi;
        this.sms = sms;
        this.geoPoint = geoPoint;
        this.calendarEvent = calendarEvent;
        this.contactInfo = contactInfo;
        this.driverLicense = driverLicense;
    }
}
