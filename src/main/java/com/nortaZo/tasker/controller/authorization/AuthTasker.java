/*
 * Singleton that gathers the values needed to register this device with the backend: mail from
 * AuthTaskerAccount, an ID token from AuthTaskerToken, a push registration id from AuthTaskerPush,
 * and backend id and status from AuthTaskerRegister. Each setter caches its value, copies it into
 * AuthDataContainer and calls registerInBackground. That call sends a request once mail, token and
 * registration id are all known and status is still false. The token and register helpers report
 * their asynchronous results back through these setters. init must run before any getter or
 * setter, since the helpers are null until then.
 */
package com.nortaZo.tasker.controller.authorization;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AuthTasker {
    private static AuthTasker instance = null;
    protected Context context;
    protected Activity activity;

    static final String TAG = "AuthTaskerClass";

    private AuthTaskerAccount mAuthTaskerAccount;
    private AuthTaskerToken mAuthTaskerToken;
    private AuthTaskerPush mAuthTaskerPush;
    private AuthTaskerRegister mAuthTaskerRegister;

    private String mail = "";
    private String token = "";
    private String registrationId = "";
    private int backendId = 0;
    private Boolean registrationStatus = false;

    private AuthTasker() {
    }

    public static AuthTasker getInstance() {
        if(instance == null) {
            instance = new AuthTasker();
        }
        return instance;
    }

    /**
     * Calling init again replaces every helper and drops whatever they had cached in memory.
     */
    public void init(Context context) {
        this.context = context;
        initializeAllSubclasses();
    }

    private void initializeAllSubclasses() {
        mAuthTaskerAccount = new AuthTaskerAccount(context, this);
        // The context must be an Activity or this cast throws; the token helper starts with
        // whatever mail is cached, which may be empty.
        mAuthTaskerToken = new AuthTaskerToken(context, (Activity) context, mail, this);
        mAuthTaskerPush = new AuthTaskerPush(context, (Activity) context, this);
        mAuthTaskerRegister = new AuthTaskerRegister(context, this);
    }

    /**
     * Each getter sends a known value through its setter again, which republishes it and retries
     * registration, also while an earlier registration request still waits for its answer.
     */
    public String getMail () {
        if (!this.mail.isEmpty()) {
            setMail(this.mail);
        } else {
            mail = mAuthTaskerAccount.getMail();
            if (!mail.isEmpty()) {
                setMail(this.mail);
            }
        }
        return mail;
    }

    public String getToken () {
        // A cached token is reused only while AuthTaskerToken still counts its own token valid;
        // otherwise a new fetch is started, but only if the mail is known.
        if(!token.isEmpty() && mAuthTaskerToken.isTokenValid()) {
            setToken(this.token);
        } else if(!mail.isEmpty()){
            mAuthTaskerToken.setMail(mail);
            // Usually returns empty while the fetch runs; the fetched token arrives later through
            // setToken.
            token = mAuthTaskerToken.getToken();
        }
        return token;
    }

    public String getRegistrationId () {
        if (!registrationId.isEmpty()) {
            setRegistrationId(this.registrationId);
        } else {
            registrationId = mAuthTaskerPush.getRegistrationId();
            if (!registrationId.isEmpty()) {
                setRegistrationId(this.registrationId);
            }
        }
        return registrationId;
    }

    public int getBackendId () {
        if(backendId != 0) {
            setBackendId(backendId);
        } else {
            // Zero means no backend id; it is published only once the register helper finds a
            // nonzero one in memory or in preferences.
            backendId = mAuthTaskerRegister.getBackendId();
            if(backendId != 0) {
                setBackendId(backendId);
            }
        }
        return backendId;
    }

    public Boolean getRegistrationStatus () {
        if(registrationStatus) {
            setRegistrationStatus(registrationStatus);
        } else {
            registrationStatus = mAuthTaskerRegister.getRegistrationStatus();
            if(registrationStatus) {
                setRegistrationStatus(registrationStatus);
            }
        }
        return registrationStatus;
    }

    /**
     * Entry point for a newly chosen mail: the account helper stores it in preferences and then
     * calls setMail here.
     */
    public void putMail(String name) {
        mAuthTaskerAccount.setMail(name);
    }

    public void setMail(String name) {
        // An empty name changes nothing but still retries registration.
        if (!name.isEmpty()) {
            mail = name;
            mAuthTaskerToken.setMail(name);
            AuthDataContainer.getInstance().setMail(mail);
            // Returns a cached valid token or an empty string, and in the empty case starts a
            // background fetch.
            token = mAuthTaskerToken.getToken();
        }
        registerInBackground();
    }

    public void setRegistrationId(String name) {
        registrationId = name;
        AuthDataContainer.getInstance().setRegistrationId(registrationId);
        registerInBackground();
    }

    public void setBackendId(int id) {
        backendId = id;
        AuthDataContainer.getInstance().setBackendId(backendId);
        registerInBackground();
    }

    public void setToken(String token) {
        this.token = token;
        AuthDataContainer.getInstance().setToken(token);
        registerInBackground();
    }

    public void setRegistrationStatus(Boolean status) {
        Log.i(TAG, "Registered");
        registrationStatus = status;
        AuthDataContainer.getInstance().setRegistrationStatus(registrationStatus);
        registerInBackground();
    }

    private void registerInBackground(){
        if(isNotRegisteredAndHasAllRequiredBackendData()) {
            Log.i(TAG, "Register in backend");
            // AuthTaskerRegister drops this call while it is processing a backend response.
            mAuthTaskerRegister.sendRegistrationDataToBackend(token, mail, registrationId);
        }
    }

    private boolean isNotRegisteredAndHasAllRequiredBackendData(){
        // The backend id is not required before sending.
        return !mail.isEmpty() && !token.isEmpty() && !registrationId.isEmpty() && !registrationStatus;
    }
}
