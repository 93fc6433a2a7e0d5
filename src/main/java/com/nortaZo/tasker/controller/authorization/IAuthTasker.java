/*
 * Contract for receiving each authorization value through its own setter, plus a status check.
 */
package com.nortaZo.tasker.controller.authorization;

public interface IAuthTasker {
    void setUserMail(String mail);
    void setRegistrationId(String registrationId);
    void setRegistrationStatus(Boolean registrationStatus);
    void setBackendId(int backendId);
    void setToken(String token);
    void checkStatus();
}
