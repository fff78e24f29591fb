package zcp.hh.com.androidzcp.entity.lepao;

/**
 * A switch row of LepaoSet; tag is the preference key the switch writes.
 */
public class SetItem {
    private final String name;
    private final String tag;
    private final boolean check;

    /**
     * check is the switch's starting state. The item is immutable, so a toggled state needs a new
     * SetItem.
     */
    public SetItem(String name, String tag, boolean check) {
        this.name = name;
        this.tag = tag;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCheck() {
        return check;
    }
}
