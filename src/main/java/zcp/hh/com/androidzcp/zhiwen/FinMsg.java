package zcp.hh.com.androidzcp.zhiwen;

/**
 * An event of the fingerprint module, posted on EventBus: state 0 means ok (otherwise msg says
 * why), cmd {@link #CMD_MATCH} carries in num the id of the finger that matched.
 */
public class FinMsg {
    /**
     * Only events with this cmd carry a finger id in num.
     */
    public static final int CMD_MATCH = 293;

    /**
     * All fields are final, so one subscriber cannot change the event others receive.
     */
    private final int state;
    private final String msg;
    private final int cmd;
    private final int num;

    public FinMsg(int state, String msg, int cmd, int num) {
        this.state = state;
        this.msg = msg;
        this.cmd = cmd;
        this.num = num;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public int getCmd() {
        return cmd;
    }

    public int getNum() {
        return num;
    }
}
