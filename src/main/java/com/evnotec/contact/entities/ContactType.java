/*
 * A serializable holder for a type code as an Integer and a label as a String, each null until its
 * setter is called.
 */
package com.evnotec.contact.entities;

public class ContactType implements java.io.Serializable {

    private Integer typeInt;
    private String typeStr;


    public Integer getTypeInt() {
        return typeInt;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeInt(Integer typeInt) {
        this.typeInt = typeInt;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }
}
