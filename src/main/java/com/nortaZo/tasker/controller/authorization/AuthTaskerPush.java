/*
 * Resolves the push registration id in three steps: the in-memory field, then the "MainActivity"
 * preferences, and finally a background registration with GoogleCloudMessaging. A successful
 * registration is written to memory and preferences on the main thread and then forwarded to
 * AuthTasker. Throughout, an empty string means that no id is known yet.
 */
package com.nortaZo.tasker.controller.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Keeps the push registration id in memory and in the shared "MainActivity" preferences, and
 * registers for one in the background when there is none.
 */
public class AuthTaskerPush {
    private static final String TAG = "AuthTaskerPush";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    private String registrationId = "";

    private Context context;
    private AuthTasker authTasker;

    public AuthTaskerPush(Context context, Activity activity, AuthTasker authTasker) {
        this.context = context;
        this.authTasker = authTasker;
    }

    /**
     * Returns "" while a registration runs; the id arrives later through AuthTasker.setRegistrationId.
     */
    public String getRegistrationId() {
        // Once an id has been loaded or registered, later calls never touch the preferences again.
        if (!registrationId.isEmpty()) return registrationId;
        registrationId = getGcmPreferences(context).getString(PROPERTY_REG_ID, "");
        // Nothing marks a registration as pending, so each call made while the id is still empty
        // starts a registration of its own.
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            registerInBackground();
        }
        return registrationId;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // register blocks on the network, so it runs in doInBackground; an IOException
                    // is logged and turned into "".
                    return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                } catch (IOException ex) {
                    Log.e(TAG, "Error :" + ex.getMessage());
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                // Runs on the main thread; an empty result leaves all state unchanged, so the next
                // getRegistrationId call tries again.
                if (!regId.isEmpty()) {
                    setRegistrationId(regId);
                }
            }
        }.execute(null, null, null);
    }

    private void setRegistrationId(String regId) {
        this.registrationId = regId;
        SharedPreferences.Editor editor = getGcmPreferences(context).edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // commit writes synchronously, so the id is on disk before AuthTasker is told about it.
        editor.commit();
        authTasker.setRegistrationId(regId);
    }

    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }
}
