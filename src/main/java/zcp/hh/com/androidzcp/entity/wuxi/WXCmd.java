/*
 * Builds and parses framed byte commands: the 0x55 0xAA head, an order byte, a two-byte
 * little-endian length, the data and a one-byte XOR check. creatCommend fills order and data,
 * derives the length and runs check() so getBytes can serialize the frame. dealData goes the other
 * way, splitting a received array that also holds a state byte, and isOk verifies that frame.
 * check, isOk and getBytes size their buffers from the length field rather than from data.length.
 */
package zcp.hh.com.androidzcp.entity.wuxi;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class WXCmd {
    /**
     * Fixed sync bytes that start every frame; getBytes writes them and both XOR computations
     * include them (0x55 ^ 0xAA = 0xFF).
     */
    byte[] head = {(byte) 0x55, (byte) 0xAA};
    byte order;
    /**
     * Set only by dealData; creatCommend leaves it 0, and getBytes does not write it.
     */
    byte state;
    /**
     * Two bytes, low byte first; the length used is length[0] + length[1] * 256.
     */
    byte[] length;
    byte[] data;
    byte check;


    /**
     * Buffer size is length + 6, one slot more than head, order, length and data fill, so the
     * loop's l - 1 bound XORs every written byte and skips the empty check slot. Example: order
     * 0x01 with data {0x10, 0x20} gives 0xFF ^ 0x01 ^ 0x02 ^ 0x00 ^ 0x10 ^ 0x20 = 0xCC. If data is
     * longer than the length field says, the put throws BufferOverflowException.
     */
    private void check() {
        int lengthLow = length[0] & 0xFF;
        int lengthHigh = (length[1] & 0xFF) << 8;
        int frameSize = lengthLow + lengthHigh + 6;
        ByteBuffer byteBuffer = ByteBuffer.allocate(frameSize);
        byteBuffer.put(head).put(order).put(length).put(data);
        byte xor = 0;
        for (int i = 0, l = byteBuffer.array().length; i < l - 1; i++) {
            xor ^= byteBuffer.array()[i];
        }
        check = xor;
    }

    public static void config() {
    }

    /**
     * data must be non-null; the length and check are derived from it, so the frame stays
     * consistent with its data.
     */
    public static WXCmd creatCommend(byte order, byte[] data) {
        WXCmd wxCmd = new WXCmd();
        wxCmd.setOrder(order);
        wxCmd.setData(data);
        byte[] lengthBytes = new byte[2];
        // Low byte first: 300 data bytes give lengthBytes[0] = 0x2C, lengthBytes[1] = 0x01. Lengths
        // above 65535 lose their high bits.
        int len = data.length & 0xFF;
        lengthBytes[0] = (byte) (len);
        lengthBytes[1] = (byte) (data.length >> 8 & 0xFF);
        wxCmd.setLength(lengthBytes);
        // Must run after setOrder, setData and setLength, because check() reads all three.
        wxCmd.check();
        return wxCmd;
    }

    /**
     * Expects head(2), order, state, length(2), data, check; arrays shorter than 7 bytes throw
     * from indexing or copyOfRange. The head bytes are not read and the length field is not
     * compared with the actual data size, so isOk is the only consistency test.
     */
    public static WXCmd dealData(byte[] data) {
        int length = data.length;
        WXCmd wxCmd = new WXCmd();
        wxCmd.setOrder(data[2]);
        wxCmd.setState(data[3]);
        wxCmd.setLength(Arrays.copyOfRange(data, 4, 6));
        wxCmd.setData(Arrays.copyOfRange(data, 6, length - 1));
        wxCmd.setCheck(data[length - 1]);
        return wxCmd;
    }


    /**
     * Recomputes the XOR the same way check() does, plus the state byte that a received frame
     * carries; frames built by creatCommend have state 0 and always pass.
     */
    public boolean isOk() {
        int lengthLow = length[0] & 0xFF;
        int lengthHigh = (length[1] & 0xFF) << 8;
        int frameSize = lengthLow + lengthHigh + 6;
        ByteBuffer byteBuffer = ByteBuffer.allocate(frameSize);
        byteBuffer.put(head).put(order).put(length).put(data);
        byte xor = 0;
        for (int i = 0, l = byteBuffer.array().length; i < l - 1; i++) {
            xor ^= byteBuffer.array()[i];
        }

        return (byte) (xor ^ state) == check;
    }

    /**
     * Writes head, order, length, data and check without the state byte, so a frame from
     * creatCommend is data.length + 6 bytes long. A frame parsed by dealData comes back one byte
     * shorter than it arrived, because its state byte is dropped.
     */
    public byte[] getBytes() {
        int lengthLow = length[0] & 0xFF;
        int lengthHigh = (length[1] & 0xFF) << 8;
        int frameSize = lengthLow + lengthHigh + 6;

        ByteBuffer byteBuffer = ByteBuffer.allocate(frameSize);
        byteBuffer.put(head).put(order).put(length).put(data).put(check);

        return byteBuffer.array();
    }

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public byte getOrder() {
        return order;
    }

    public void setOrder(byte order) {
        this.order = order;
    }

    public byte[] getLength() {
        return length;
    }

    public void setLength(byte[] length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getCheck() {
        return check;
    }

    public void setCheck(byte check) {
        this.check = check;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }
}
