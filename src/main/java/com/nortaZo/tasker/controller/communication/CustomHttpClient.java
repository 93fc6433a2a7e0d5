package com.nortaZo.tasker.controller.communication;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client that the web service requests use.
 */
public class CustomHttpClient {
    public DefaultHttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}
