/*
 * Holds one set of eleven string values that ServicesParser fills from a pray-service block, and
 * makes them Parcelable so Android can pass a Pray between components. Values start as empty
 * strings and are set one by one through setters. writeToParcel and the Parcel constructor move
 * all of them in one fixed order, and CREATOR is the hook Android uses to rebuild an instance.
 */
package ir.cytalin.services;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("ALL")
public class Pray implements Parcelable {

    /**
     * Each field starts as an empty string, so a Pray built with the no-argument constructor
     * returns "" from any getter whose setter was never called. The Parcel constructor overwrites
     * all eleven with whatever was written, null included.
     */
    private String city = "";
    private String date = "";
    private String aasr = "";
    private String maghreb = "";
    private String sobh = "";
    private String zohr = "";
    private String esha = "";
    private String ghoroob = "";
    private String nimeshab = "";
    private String tolo = "";
    private String near = "";

    /**
     * Package-private, so only code in this package, such as ServicesParser, can create empty
     * instances.
     */
    Pray() {

    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    Pray(Parcel parcel) {
        this.city = parcel.readString();
        this.date = parcel.readString();
        this.aasr = parcel.readString();
        this.maghreb = parcel.readString();
        this.sobh = parcel.readString();
        this.zohr = parcel.readString();
        this.esha = parcel.readString();
        this.ghoroob = parcel.readString();
        this.nimeshab = parcel.readString();
        this.tolo = parcel.readString();
        this.near = parcel.readString();
    }

    /**
     * The accessor pair is spelled Assr while the field is aasr; ServicesParser fills it from the
     * aasr end tag.
     */
    public String getAssr() {
        return aasr;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getEsha() {
        return esha;
    }

    public String getGhoroob() {
        return ghoroob;
    }

    public String getMaghreb() {
        return maghreb;
    }

    public String getNear() {
        return near;
    }

    public String getNimeshab() {
        return nimeshab;
    }

    public String getSobh() {
        return sobh;
    }

    public String getTolo() {
        return tolo;
    }

    public String getZohr() {
        return zohr;
    }

    public void setAssr(String assr) {
        this.aasr = assr;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEsha(String esha) {
        this.esha = esha;
    }

    public void setGhoroob(String ghoroob) {
        this.ghoroob = ghoroob;
    }

    public void setMaghreb(String maghreb) {
        this.maghreb = maghreb;
    }

    public void setNear(String near) {
        this.near = near;
    }

    public void setNimeshab(String nimeshab) {
        this.nimeshab = nimeshab;
    }

    public void setSobh(String sobh) {
        this.sobh = sobh;
    }

    public void setTolo(String tolo) {
        this.tolo = tolo;
    }

    public void setZohr(String zohr) {
        this.zohr = zohr;
    }

    /**
     * Android calls createFromParcel to rebuild a Pray through the Parcel constructor, and calls
     * newArray only to allocate an empty array of the requested size.
     */
    public static final Parcelable.Creator<Pray> CREATOR = new
            Parcelable.Creator<Pray>() {
                public Pray createFromParcel(Parcel in) {
                    return new Pray(in);
                }

                public Pray[] newArray(int size) {
                    return new Pray[size];
                }
            };

    @Override
    public int describeContents() {
        // Zero, since none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field needs its writeString at the same position as its readString in the Parcel
        // constructor; otherwise every value after it lands in the wrong field.
        dest.writeString(this.city);
        dest.writeString(this.date);
        dest.writeString(this.aasr);
        dest.writeString(this.maghreb);
        dest.writeString(this.sobh);
        dest.writeString(this.zohr);
        dest.writeString(this.esha);
        dest.writeString(this.ghoroob);
        dest.writeString(this.nimeshab);
        dest.writeString(this.tolo);
        dest.writeString(this.near);
    }
}
