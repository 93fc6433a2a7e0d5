// Stand-in for Google sign-in: each call gives the account a new random token; invalidating one changes nothing here.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException {
        return UUID.randomUUID().toString();
    }

    public static void invalidateToken(Context context, String token) {
    }
}
