package com.nortaZo.tasker.controller.communication;

/**
 * What ComBackend hands to an IBackendReciver: success and the user id the server answered.
 */
public class BackendResponse {
    private int serverUserId;
    private boolean success;

    public int getServerUserId() {
        return serverUserId;
    }

    public void setServerUserId(int serverUserId) {
        this.serverUserId = serverUserId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
