/*
 * Carries an account result string with a status code and tip.
 */
package com.brinevo.ibu.model;

public class Regist_V3_5_Response_Model {
    public String accountResult;
    public String code;
    public String tip;
}
