/*
 * Process-wide holder of the current authorization values, which AuthTasker copies into it. Every
 * setter stores its value, logs it and notifies registered Observers, so they can react to each
 * change; the getters only read. isDataComplete tells whether enough values have arrived for a
 * registered session.
 */
package com.nortaZo.tasker.controller.authorization;

import android.util.Log;

import java.util.Observable;

public class AuthDataContainer extends Observable{
    private static AuthDataContainer instance = null;

    private String mail = "";
    private String token = "";
    private String registrationId = "";
    private int backendId = 0;
    private Boolean registrationStatus = false;

    private AuthDataContainer() {}

    public static AuthDataContainer getInstance(){
        // Created lazily on the first call; every later call returns the same object.
        if(instance == null) {
            instance = new AuthDataContainer();
        }
        return instance;
    }
    private void doObserverAction() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers();
    }

    public Boolean isDataComplete (){
        // The backend id is not part of this check, and a status of false makes the result false
        // even when all three strings are set.
        return !mail.isEmpty() && !token.isEmpty() && !registrationId.isEmpty() && registrationStatus;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
        Log.i("setMail", mail);
        doObserverAction();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // Only the fact of the update is logged, not the token value.
        Log.i("setToken", "token updated");
        doObserverAction();
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        Log.i("setRegistrationId", registrationId);
        doObserverAction();
    }

    public int getBackendId() {
        return backendId;
    }

    public void setBackendId(int backendId) {
        this.backendId = backendId;
        Log.i("setBackendId", String.valueOf(backendId));
        doObserverAction();
    }

    public Boolean getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(Boolean registrationStatus) {
        this.registrationStatus = registrationStatus;
        Log.i("setRegistrationStatus", String.valueOf(registrationStatus));
        doObserverAction();
    }
}
