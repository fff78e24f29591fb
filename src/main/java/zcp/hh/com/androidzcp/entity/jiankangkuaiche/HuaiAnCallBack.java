package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

/**
 * The server's verdict on one uploaded student: Result "Y" or "N", Data holds the error code.
 */
public class HuaiAnCallBack {
    /**
     * Field names are the reply's keys as written, including the capitals; renaming one stops it
     * from being filled.
     */
    String IDNumber;
    String Result;
    String Data;

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
