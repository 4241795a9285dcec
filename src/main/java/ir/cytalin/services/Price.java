/*
 * Carries one row of six string values that ServicesParser collects from an item inside a
 * price-services data block, and makes it Parcelable so Android can copy it between components.
 * All values are strings that default to "".
 */
package ir.cytalin.services;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("ALL")
public class Price implements Parcelable {

    private String item = "";
    private String price = "";
    private String change = "";
    private String min = "";
    private String max = "";
    private String yesterday = "";

    Price() {
    }

    /**
     * The read order must match writeToParcel exactly, item first and yesterday last. A mismatch
     * does not fail; it quietly puts values into the wrong fields.
     */
    Price(Parcel parcel) {
        this.item = parcel.readString();
        this.price = parcel.readString();
        this.change = parcel.readString();
        this.min = parcel.readString();
        this.max = parcel.readString();
        this.yesterday = parcel.readString();
    }

    public String getChange() {
        return change;
    }

    public String getItem() {
        return item;
    }

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }

    public String getPrice() {
        return price;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    /**
     * Rebuilds a Price through the Parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<Price> CREATOR = new
            Parcelable.Creator<Price>() {
                public Price createFromParcel(Parcel in) {
                    return new Price(in);
                }

                public Price[] newArray(int size) {
                    return new Price[size];
                }
            };

    @Override
    public int describeContents() {
        // Zero, as no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.item);
        dest.writeString(this.price);
        dest.writeString(this.change);
        dest.writeString(this.min);
        dest.writeString(this.max);
        dest.writeString(this.yesterday);
    }

}
