/*
 * Fetches a Google ID token for the current mail, scoped to a web client id as audience, on an
 * AsyncTask, and caches it with its fetch time in epoch seconds. getToken answers from the cache
 * while the token is under 60 minutes old. Otherwise it returns empty and starts a fetch, whose
 * result reaches AuthTasker through setToken. A recoverable auth failure starts the consent
 * activity on the given Activity.
 */
package com.nortaZo.tasker.controller.authorization;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class AuthTaskerToken {
    private static final String TAG = "AuthTaskerToken";

    private String mail;
    private String token = "";
    /**
     * Epoch seconds of the last setToken call, including calls that stored an empty token.
     */
    private Long tokenGetTime = 0L;

    private static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 2;
    private static final String TOKEN_SCOPE = "audience:server:client_id:" + "YOUR_WEB_APP_CLIENT_ID.apps.googleusercontent.com";
    private static final String WEB_APP_CLIENT_ID = "YOUR_WEB_APP_CLIENT_ID.apps.googleusercontent.com";
    /**
     * In minutes; isTokenValid multiplies it by 60 to compare against seconds.
     */
    private static final int TOKEN_VALIDATION_TIME = 60;

    private Context context;
    private AuthTasker authTasker;
    private Activity activity;

    public AuthTaskerToken(Context context, Activity activity, String mail, AuthTasker authTasker) {
        this.mail = mail;
        this.context = context;
        this.authTasker = authTasker;
        this.activity = activity;
    }

    private void getTokenInBackground() {
        // doInBackground runs the blocking GoogleAuthUtil calls off the main thread, and
        // onPostExecute delivers the result on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getTokenOnline();
            }

            @Override
            protected void onPostExecute(String token) {
                setToken(token);
            }
        }.execute(null, null, null);
    }

    /**
     * Each failure returns "", which setToken stores as no token, so the next getToken fetches
     * again and nothing is registered with it.
     */
    private String getTokenOnline() {
        String token = null;
        try {
            // Getting, invalidating and getting again makes Play services issue a fresh token
            // instead of returning one it had cached.
            token = GoogleAuthUtil.getToken(context, mail, TOKEN_SCOPE);
            GoogleAuthUtil.invalidateToken(context, token);
            token = GoogleAuthUtil.getToken(context, mail, TOKEN_SCOPE);
            return token;
        } catch(GooglePlayServicesAvailabilityException playEx) {
            GooglePlayServicesUtil.getErrorDialog(
                    playEx.getConnectionStatusCode(),
                    activity,
                    MY_ACTIVITYS_AUTH_REQUEST_CODE);
            return "";
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            activity.startActivityForResult(
                    userAuthEx.getIntent(),
                    MY_ACTIVITYS_AUTH_REQUEST_CODE);
            return "";
        } catch (IOException transientEx) {
            // network or server error
            return "";
        } catch (GoogleAuthException authEx) {
            Log.e(TAG, "Unrecoverable authentication exception: " + authEx.getMessage(), authEx);
            return "";
        }
    }

    protected Boolean isTokenValid(){
        if(token.isEmpty()) return false;
        // For example, a token set at 1000 s is still valid at 4600 s (3600 elapsed) and invalid
        // at 4601 s, since 3601 is greater than 3600.
        if(((System.currentTimeMillis() / 1000) - (tokenGetTime)) > TOKEN_VALIDATION_TIME * 60) {
            Log.i("time", String.valueOf(System.currentTimeMillis()));
            Log.i("time", String.valueOf(tokenGetTime));
            Log.i("time", String.valueOf(TOKEN_VALIDATION_TIME));
            return false;
        }
        return true;
    }

    public String getToken() {
        if(isTokenValid()) {
            return token;
        } else {
            // Each call made while the token is invalid starts another fetch, so calls made before
            // the first fetch finishes start parallel fetches.
            getTokenInBackground();
            return "";
        }
    }

    public void setToken(String newToken) {
        this.token = newToken;
        this.tokenGetTime = System.currentTimeMillis() / 1000;
        // Forwarding makes AuthTasker cache and publish the token and retry backend registration.
        authTasker.setToken(newToken);
    }

    public void setMail(String mail){
        // Changes only the account used by later fetches; the cached token is kept.
        this.mail = mail;
    }
}
