/*
 * Write-only score record: setters fill the number, device and score as strings, and the class has
 * no getters.
 */
package zcp.hh.com.androidzcp.entity.cangao;

/**
 * One score sent to 上海璨高.
 */
public class CGzhongkao {
    String number;
    String device;
    String score;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
