/*
 * Shows a help dialog for a given screen or event at most once until reset, keeping one flag per
 * type in a private SharedPreferences file. The constructor builds a map from each enum constant
 * to its layout and title. show checks the flag, opens a UserManualDialogFragment with the mapped
 * details, then clears the flag. setAllActive sets every flag back to true, so each dialog will
 * show again. Preferences are reached through the application context, so the flag handling needs
 * no activity.
 */
package com.nortaZo.tasker.controller.manual;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.nortaZo.tasker.R;
import com.nortaZo.tasker.controller.application.MyApplication;

import java.util.HashMap;

public class UserManualController {
    /**
     * Name of the preferences file; each key inside is an enum constant's name, and its value says
     * whether that dialog is still due.
     */
    private static final String MANUAL_SHARED_PREFERENCES_NAME = "manualSharedPreferencesName";
    private HashMap<UserManualActivitiesEnum, UserManualDialogDetails> dialogDetailsMap;

    public UserManualController() {
        dialogDetailsMap = getDialogDetailsMap();
    }

    public void show(Activity activity, UserManualActivitiesEnum type) {
        if (this.isManualByTypeActive(type)) {
            // Every enum constant has an entry in the map, so get returns details for any type
            // passed here.
            DialogFragment manualDialogFragment = UserManualDialogFragment.newInstance(dialogDetailsMap.get(type));
            manualDialogFragment.show(activity.getFragmentManager(), "manualDialog");
            // The flag is cleared right after showing, so a second show call for the same type
            // does nothing until setAllActive runs.
            this.setIsActiveForType(type, false);
        }
    }

    private HashMap<UserManualActivitiesEnum, UserManualDialogDetails> getDialogDetailsMap() {
        HashMap<UserManualActivitiesEnum, UserManualDialogDetails> mDialogDetailsMap = new HashMap<>();

        mDialogDetailsMap.put(UserManualActivitiesEnum.MainActivity,
                new UserManualDialogDetails(UserManualActivitiesEnum.MainActivity,
                        R.layout.manual_dialog_main_activity,
                        R.string.manual_title_main_activity));

        mDialogDetailsMap.put(UserManualActivitiesEnum.ConnectionActivity,
                new UserManualDialogDetails(UserManualActivitiesEnum.ConnectionActivity,
                        R.layout.manual_dialog_connection_activity,
                        R.string.manual_title_connection_activity));

        mDialogDetailsMap.put(UserManualActivitiesEnum.NewTaskTab,
                new UserManualDialogDetails(UserManualActivitiesEnum.NewTaskTab,
                        R.layout.manual_dialog_new_task_tab,
                        R.string.manual_title_new_task_tab));

        mDialogDetailsMap.put(UserManualActivitiesEnum.OnDrawerOpen,
                new UserManualDialogDetails(UserManualActivitiesEnum.OnDrawerOpen,
                        R.layout.manual_dialog_on_drawer_open,
                        R.string.manual_title_on_drawer_open));

        mDialogDetailsMap.put(UserManualActivitiesEnum.Calendar,
                new UserManualDialogDetails(UserManualActivitiesEnum.Calendar,
                        R.layout.manual_dialog_calendar,
                        R.string.manual_title_calendar));

        return mDialogDetailsMap;
    }

    private Boolean isManualByTypeActive(UserManualActivitiesEnum type) {
        // Missing keys default to true, so on first use every dialog is due.
        return getGcmPreferences().getBoolean(type.toString(), true);
    }

    private SharedPreferences getGcmPreferences() {
        return MyApplication.getAppContext().getSharedPreferences(MANUAL_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void setIsActiveForType(UserManualActivitiesEnum type, Boolean isActive) {
        SharedPreferences.Editor editor = getGcmPreferences().edit();
        editor.putBoolean(type.toString(), isActive);
        // commit writes synchronously, so the cleared flag is stored before show returns.
        editor.commit();
    }

    public void setAllActive() {
        // Rewrites the key for each constant, re-enabling every dialog for its next show call.
        for (UserManualActivitiesEnum activity : UserManualActivitiesEnum.values()) {
            setIsActiveForType(activity, true);
        }
    }
}
