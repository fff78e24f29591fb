/*
 * Stand-in for the ID card reader library (a device library): what a read ID card holds.
 */
package com.hh.rfidlib;

public class IdCardMsg {
    private final String name;
    private final String sex;
    private final String idNum;

    public IdCardMsg(String name, String sex, String idNum) {
        this.name = name;
        this.sex = sex;
        this.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getId_num() {
        return idNum;
    }
}
