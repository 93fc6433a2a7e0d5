package com.nortaZo.tasker.controller.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortaZo.tasker.controller.authorization.AuthTasker;

/**
 * The launcher. It initialises AuthTasker, takes the first Google account when no mail is
 * stored, starts the registration with the web service and opens the tasks screen.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthTasker authTasker = AuthTasker.getInstance();
        authTasker.init(this);
        if (authTasker.getMail().isEmpty()) {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts.length > 0) {
                authTasker.putMail(accounts[0].name);
            }
        }
        authTasker.getRegistrationId();
        authTasker.getToken();
        authTasker.getBackendId();
        authTasker.getRegistrationStatus();

        startActivity(new Intent(this, TasksMainActivity.class));
        finish();
    }
}
