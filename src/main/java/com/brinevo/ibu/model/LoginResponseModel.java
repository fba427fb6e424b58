/*
 * Carries the session id, a user flag and role names.
 */
package com.brinevo.ibu.model;

public class LoginResponseModel {
    public String sessionId;
    public String siUsrFlag;
    public String rolenames;

}
