/*
 * Callback contract for any object that accepts a BackendResponse through response.
 */
package com.nortaZo.tasker.interfaces;

import com.nortaZo.tasker.controller.communication.BackendResponse;

public interface IBackendReciver {

    void response(BackendResponse backendResponse);
}
