/*
 * Holds one chat contact: a nullable database id plus five text fields. It is filled either by
 * ChatterDao from the CHATTER table or by CREATOR when passed between screens in an Intent.
 * writeToParcel and createFromParcel must keep the same field order (id, avatar, chatter,
 * chatterId, name, role), because a parcel carries values by position only.
 */
package com.tortenix.dao.member;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "CHATTER": a chat contact (doctor or family manager) stored at start and sign-in.
 */
public class Chatter implements Parcelable {

    /**
     * Boxed so a contact not yet stored can have no id; ChatterDao leaves the key unbound when it
     * is null and fills it in after insert.
     */
    private Long id;
    private String avatar;
    /** the contact's chat account */
    private String chatter;
    private String chatterId;
    private String name;
    private String role;

    public Chatter() {
    }

    public Chatter(Long id, String avatar, String chatter, String chatterId, String name, String role) {
        this.id = id;
        this.avatar = avatar;
        this.chatter = chatter;
        this.chatterId = chatterId;
        this.name = name;
        this.role = role;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChatter() {
        return chatter;
    }

    public void setChatter(String chatter) {
        this.chatter = chatter;
    }

    public String getChatterId() {
        return chatterId;
    }

    public void setChatterId(String chatterId) {
        this.chatterId = chatterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the id because it can be null. writeString also accepts null, so
        // every field comes back null if it went in null.
        dest.writeValue(id);
        dest.writeString(avatar);
        dest.writeString(chatter);
        dest.writeString(chatterId);
        dest.writeString(name);
        dest.writeString(role);
    }

    public static final Creator<Chatter> CREATOR = new Creator<Chatter>() {
        @Override
        public Chatter createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel wrote. Java evaluates constructor arguments
            // left to right, so each readString lands on the matching parameter, and readValue
            // unwraps the boxed id written by writeValue.
            return new Chatter((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public Chatter[] newArray(int size) {
            return new Chatter[size];
        }
    };
}
