/*
 * Pairs a username with a data string; the no-argument constructor leaves both null.
 */
package com.brinevo.ibu.model;

public class Regist_V3_5_Request_Model {
    public String username;
    public String data;

    public Regist_V3_5_Request_Model() {
        super();
    }
    public Regist_V3_5_Request_Model(String username, String data) {
        super();
        this.username = username;
        this.data = data;
    }
}
