package zcp.hh.com.androidzcp.entity.cangao;

/**
 * Card look-up sent to 上海璨高: which device read which card.
 */
public class CGRequest {
    String device;
    String number;

    /**
     * There are no getters; these values leave only through the fields.
     */
    public void setDevice(String device) {
        this.device = device;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
