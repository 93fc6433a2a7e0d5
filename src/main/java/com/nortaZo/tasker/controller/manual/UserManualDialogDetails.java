/*
 * Carries one manual dialog's type, layout resource id and title string resource id, and
 * implements Parcelable so it can travel in a Parcel or Bundle. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: first the type as a Serializable, then the
 * layout, then the title.
 */
package com.nortaZo.tasker.controller.manual;

import android.os.Parcel;
import android.os.Parcelable;

public class UserManualDialogDetails implements Parcelable {

    private UserManualActivitiesEnum userManualActivitiesEnum;
    private int layout;
    private int title;

    public UserManualDialogDetails(UserManualActivitiesEnum userManualActivitiesEnum, int layout, int title) {
        this.userManualActivitiesEnum = userManualActivitiesEnum;
        this.layout = layout;
        this.title = title;
    }

    public UserManualDialogDetails(Parcel source) {
        // Read order mirrors writeToParcel; changing one without the other would assign values to
        // the wrong fields.
        userManualActivitiesEnum = (UserManualActivitiesEnum) source.readSerializable();
        layout = source.readInt();
        title = source.readInt();
    }

    public UserManualActivitiesEnum getUserManualActivitiesEnum() {
        return userManualActivitiesEnum;
    }

    public int getLayout() {
        return layout;
    }

    public int getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(userManualActivitiesEnum);
        dest.writeInt(layout);
        dest.writeInt(title);
    }

    /**
     * The Parcelable contract requires this creator; the framework calls createFromParcel to
     * rebuild instances.
     */
    public static final Parcelable.Creator<UserManualDialogDetails> CREATOR
            = new Parcelable.Creator<UserManualDialogDetails>() {

        public UserManualDialogDetails createFromParcel(Parcel source) {
            return new UserManualDialogDetails(source);
        }

        public UserManualDialogDetails[] newArray(int size) {
            return new UserManualDialogDetails[size];
        }
    };
}
