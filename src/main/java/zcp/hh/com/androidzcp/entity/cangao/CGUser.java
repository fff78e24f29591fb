/*
 * Read-only name, gender and number; the class has no setter or constructor that fills them.
 */
package zcp.hh.com.androidzcp.entity.cangao;

/**
 * The student a card belongs to.
 */
public class CGUser {
    String name;
    String gender;
    String number;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getNumber() {
        return number;
    }
}
