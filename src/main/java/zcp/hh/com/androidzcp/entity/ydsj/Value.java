/*
 * Pairs an item type code with a measured value; getKey and setKey work on the type field, so
 * Gson's JSON carries "type", not "key".
 */
package zcp.hh.com.androidzcp.entity.ydsj;

public class Value {

    int type;
    long value;

    public Value(int k, long v) {
        type = k;
        value = v;
    }

    public int getKey() {
        return type;
    }

    public void setKey(int key) {
        this.type = key;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
