/*
 * Holds one contact entry as five strings: account, company, image, IBU flag and name.
 */
package com.brinevo.ibu.model;

public class Regist_V3_5_Contact_Model {
    public String account;
    public String company;
    public String image;
    public String isIBU;
    public String name;

    public Regist_V3_5_Contact_Model() {
    }

    /**
     * Arguments run account, company, image, isIBU, name; all are Strings, so swapped arguments
     * still compile.
     */
    public Regist_V3_5_Contact_Model(String account,
                                     String company, String image, String isIBU,
                                     String name) {
        super();
        this.account = account;
        this.company = company;
        this.image = image;
        this.isIBU = isIBU;
        this.name = name;
    }

}
