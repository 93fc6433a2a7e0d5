/*
 * Keeps the user's mail in memory and in the private MainActivity shared preferences under
 * user_mail, and passes each new value on to AuthTasker. Reads fall back from the field to the
 * preferences.
 */
package com.nortaZo.tasker.controller.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AuthTaskerAccount{
    private static final String TAG = "AuthTaskerAccount";

    private static final String PROPERTY_USER_MAIL = "user_mail";

    private String mail = "";

    private Context context;
    private AuthTasker authTasker;

    public AuthTaskerAccount(Context context, AuthTasker authTasker) {
        this.context = context;
        this.authTasker = authTasker;
    }

    private String getUserMailFromSharedPreferences() {
        // Also fills the mail field, which getMail relies on when it returns the field after this
        // call.
        mail =  getGcmPreferences(context).getString(PROPERTY_USER_MAIL, "");
        if (mail.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        return mail;
    }

    private void storeUserMail(String userMail) {
        final SharedPreferences prefs = getGcmPreferences(context);
        Log.i(TAG, "Saving userMail " + userMail);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_USER_MAIL, userMail);
        // commit writes synchronously, so the mail is on disk before AuthTasker is told about it.
        editor.commit();
    }

    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    public String getMail() {
        if(!mail.isEmpty()) return mail;
        if(!getUserMailFromSharedPreferences().isEmpty()) return mail;
        return "";
    }

    public void setMail(String userMail) {
        this.mail = userMail;
        storeUserMail(userMail);
        // AuthTasker.setMail does not call back here, so putMail ends after one round trip.
        authTasker.setMail(userMail);
    }

}
