/*
 * Sends registration data to the backend through ComBackend and takes the result in response, the
 * IBackendReciver callback. The outcome, a registration status and a backend id, is kept in memory
 * and written to the MainActivity preferences it shares with AuthTaskerAccount. It is then
 * forwarded to AuthTasker. Getters answer from memory while it holds a non-default value and
 * otherwise reread the preferences, so the values survive restarts.
 */
package com.nortaZo.tasker.controller.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nortaZo.tasker.controller.communication.BackendResponse;
import com.nortaZo.tasker.controller.communication.ComBackend;
import com.nortaZo.tasker.interfaces.IBackendReciver;

public class AuthTaskerRegister implements IBackendReciver{
    private static final String TAG = "AuthTaskerRegister";

    private static final String PROPERTY_REGISTRATION_STATUS = "registrationStatus";
    private static final String PROPERTY_BACKEND_ID = "backendId";


    private Context context;
    private AuthTasker authTasker;

    private Boolean registrationStatus = false;
    private int backendId = 0;
    private boolean handlingResponse = false;


    public AuthTaskerRegister(Context context, AuthTasker authTasker){
        this.context = context;
        this.authTasker = authTasker;
    }

    public void sendRegistrationDataToBackend(String token, String mail, String registrationId){
        // A response is never answered by sending again: a failed one waits for the next retry.
        if (handlingResponse) return;
        // A new ComBackend is made for each request, with this object as the receiver of its
        // answer.
        ComBackend com = new ComBackend(this, context);
        com.sendRegistrationDataToBackend(token, mail, registrationId);
    }

    private void setRegistrationStatus (Boolean registrationStatus) {
        this.registrationStatus = registrationStatus;
        // A failed response stores false, which overwrites an earlier true in the preferences.
        storeRegistrationStatus(registrationStatus);
        authTasker.setRegistrationStatus(registrationStatus);
        checkStatus();
    }

    private void setBackendId (int backendId) {
        this.backendId = backendId;
        storeBackendId(backendId);
        authTasker.setBackendId(backendId);
        checkStatus();
    }

    private void checkStatus() {
    }

    private void storeRegistrationStatus( Boolean status) {
        final SharedPreferences prefs = getGcmPreferences(context);
        Log.i(TAG, "Saving status" + status.toString());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PROPERTY_REGISTRATION_STATUS, status);
        editor.commit();
    }

    private void storeBackendId( int backendId) {
        // Zero counts as no id and is not written, so an id stored earlier stays in the
        // preferences while memory holds 0.
        if(backendId == 0) {
            return;
        }
        final SharedPreferences prefs = getGcmPreferences(context);
        Log.i(TAG, "Saving backend id" + String.valueOf(backendId));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_BACKEND_ID, backendId);
        editor.commit();
    }

    public Boolean getRegistrationStatus() {
        // A cached true is returned as is; a cached false rereads the preferences on every call,
        // defaulting to false.
        if(registrationStatus) return registrationStatus;
        registrationStatus =  getGcmPreferences(context).getBoolean(PROPERTY_REGISTRATION_STATUS, false);
        if (registrationStatus == false) {
            Log.i(TAG, "Not registered");
        } else {
            Log.i(TAG, "Registered");
        }
        return registrationStatus;
    }

    public int getBackendId() {
        // Same pattern as the status: only a nonzero id is cached, and 0 means the preferences are
        // read again.
        if(backendId != 0) return backendId;
        backendId =  getGcmPreferences(context).getInt(PROPERTY_BACKEND_ID, 0);
        if (backendId == 0) {
            Log.i(TAG, "Not registered");
        } else {
            Log.i(TAG, "Registered");
        }
        return backendId;
    }

    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Override
    public void response(BackendResponse status) {
        Log.i(TAG, "Registered");
        // Both updates go to AuthTasker, whose setters retry registration; none is sent while
        // they run.
        handlingResponse = true;
        setRegistrationStatus(status.isSuccess());
        // Runs after the status update, so AuthTasker sees the new status before the new id.
        setBackendId(status.getServerUserId());
        handlingResponse = false;
    }
}
