/*
 * Stand-in for the RFID module library's reader thread (a device library). It talks to the
 * module on a serial port (android.serial.SerialPort; the Module below is that module, to plug in
 * with SerialPort.plug(path, module)) and looks for a card every 200 ms. A new card is
 * - written, while write commands (addWriteCmd) are pending: its read blocks tell whose card it
 *   is (IWriteCardID), and that student's CmdC4 is written to it;
 * - else read: the blocks of the read list, posted as one DataEntity (type 2) on the EventBus,
 *   or, without setReadContent(true), its 4-byte serial number (type 1).
 * Events go to the listener on the main thread.
 *
 * Frames both ways: cmd, length (2 bytes), payload. Replies start with a status byte (0 = ok).
 * C0 init; C1 load key (6 bytes); C2 find card (reply: status, serial number); C3 read block
 * (sector, block; reply: status, 16 bytes); C4 write block (sector, block, 16 bytes).
 */
package com.rxrfid;

import android.os.Handler;
import android.os.Looper;
import android.serial.SerialPort;
import android.util.Log;

import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;

import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidThread {
    static final byte INIT = (byte) 0xC0;
    static final byte LOAD_KEY = (byte) 0xC1;
    static final byte FIND_CARD = (byte) 0xC2;
    static final byte READ_BLOCK = (byte) 0xC3;
    static final byte WRITE_BLOCK = (byte) 0xC4;
    private static final RfidThread instance = new RfidThread();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CmdC4> pending = new CopyOnWriteArrayList<>();
    private final List<CmdC4> written = new CopyOnWriteArrayList<>();
    private volatile String serialPath;
    private volatile boolean readContent;
    private volatile boolean showLog;
    private volatile List<CmdC3> readCmdList = new ArrayList<>();
    private volatile byte[] key;
    private volatile CallbackListener listener;
    private volatile IWriteCardID writeCardID;
    private volatile Thread worker;
    private volatile SerialPort port;

    public static RfidThread getInstance() {
        return instance;
    }

    public RfidThread setReadContent(boolean readContent) {
        this.readContent = readContent;
        return this;
    }

    public RfidThread setSerialPath(String serialPath) {
        this.serialPath = serialPath;
        return this;
    }

    public RfidThread setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public RfidThread setReadCmdList(List<CmdC3> readCmdList) {
        this.readCmdList = new ArrayList<>(readCmdList);
        return this;
    }

    /** null: the module keeps the key it has. */
    public RfidThread setKey(byte[] key) {
        this.key = key;
        return this;
    }

    public RfidThread setListener(CallbackListener listener) {
        this.listener = listener;
        return this;
    }

    public RfidThread setWriteCardIDIml(IWriteCardID writeCardID) {
        this.writeCardID = writeCardID;
        return this;
    }

    /** Replaces the pending writes (and forgets the ones written before). */
    public void addWriteCmd(List<CmdC4> cmds) {
        written.clear();
        pending.clear();
        pending.addAll(cmds);
    }

    /** Drops the writes still pending. */
    public void clearWriteCmd() {
        pending.clear();
    }

    /** The writes done since the last addWriteCmd, in order. */
    public List<CmdC4> getWritten() {
        return new ArrayList<>(written);
    }

    public synchronized void start() {
        close();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "RfidThread");
        worker.start();
    }

    public synchronized void close() {
        worker = null;
        if (port != null) {
            port.close();
            port = null;
        }
    }

    private void work() {
        final String path = serialPath;
        SerialPort p = new SerialPort(path, 115200);
        if (path == null || !p.init()) {
            report(new Event() {
                public void to(CallbackListener l) {
                    l.onOpenSerialFailed(path);
                }
            });
            return;
        }
        port = p;
        report(new Event() {
            public void to(CallbackListener l) {
                l.onOpenSerialSuccess(path);
            }
        });
        try {
            if (transact(p, INIT) == null) {
                report(new Event() {
                    public void to(CallbackListener l) {
                        l.onInitFailed(path, "no answer from the rfid module on " + path);
                    }
                });
                return;
            }
            report(new Event() {
                public void to(CallbackListener l) {
                    l.onInitSuccess(path);
                }
            });
            if (key != null) {
                final boolean ok = transact(p, LOAD_KEY, key) != null;
                report(new Event() {
                    public void to(CallbackListener l) {
                        if (ok) {
                            l.onInitKeySuccess();
                        } else {
                            l.onInitKeyFailed("load key failed");
                        }
                    }
                });
            }
            String lastCard = null;
            while (worker == Thread.currentThread()) {
                Thread.sleep(200);
                byte[] found = transact(p, FIND_CARD);
                if (found == null || found.length < 2) {
                    lastCard = null;
                    continue;
                }
                byte[] serial = Arrays.copyOfRange(found, 1, found.length);
                final String card = ShopinReader.byte2HexStr(serial, "");
                if (card.equals(lastCard)) {
                    continue;
                }
                lastCard = card;
                report(new Event() {
                    public void to(CallbackListener l) {
                        l.onFindCard(card);
                    }
                });
                if (!pending.isEmpty()) {
                    write(p, card);
                } else if (readContent) {
                    read(p, card);
                } else {
                    EventBus.getDefault().post(new DataEntity(serial, 1, 0));
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.i("RfidThread", "rfid reader stopped: " + e);
        }
    }

    /** Reads the blocks of the read list; null (after telling the listener) when one fails. */
    private Map<Integer, Map<Integer, byte[]>> readBlocks(SerialPort p, final String card)
            throws IOException, InterruptedException {
        Map<Integer, Map<Integer, byte[]>> map = new LinkedHashMap<>();
        for (CmdC3 cmd : readCmdList) {
            final byte[] r = transact(p, READ_BLOCK, cmd.getSector(), cmd.getBlock());
            if (r == null) {
                final String msg = "read sector " + cmd.getSector() + " block " + cmd.getBlock() + " failed";
                report(new Event() {
                    public void to(CallbackListener l) {
                        l.onReadBlockFailed(card, msg);
                    }
                });
                return null;
            }
            if (!map.containsKey((int) cmd.getSector())) {
                map.put((int) cmd.getSector(), new LinkedHashMap<Integer, byte[]>());
            }
            map.get((int) cmd.getSector()).put((int) cmd.getBlock(), Arrays.copyOfRange(r, 1, r.length));
        }
        return map;
    }

    private void read(SerialPort p, String card) throws IOException, InterruptedException {
        final Map<Integer, Map<Integer, byte[]>> map = readBlocks(p, card);
        if (map == null || map.isEmpty()) {
            return;
        }
        final RfidMsg msg = new RfidMsg(card, map);
        report(new Event() {
            public void to(CallbackListener l) {
                l.onReadBlockSuccess(msg);
            }
        });
        EventBus.getDefault().post(new DataEntity(join(map), 2, 0));
    }

    private void write(SerialPort p, final String card) throws IOException, InterruptedException {
        Map<Integer, Map<Integer, byte[]>> map = readBlocks(p, card);
        if (map == null) {
            return;
        }
        String id = cardId(map);
        if (id == null) {
            id = card;
        }
        CmdC4 cmd = null;
        for (CmdC4 c : pending) {
            if (id.equals(c.getStuNum())) {
                cmd = c;
                break;
            }
        }
        String failure = null;
        if (cmd == null) {
            failure = "card " + id + " is not in the write list";
        } else {
            byte[] data = cmd.getData();
            for (int i = 0; i * 16 < Math.max(data.length, 1) && failure == null; i++) {
                byte[] payload = new byte[18];
                payload[0] = cmd.getSector();
                payload[1] = (byte) (cmd.getBlock() + i);
                System.arraycopy(data, i * 16, payload, 2, Math.min(16, data.length - i * 16));
                if (transact(p, WRITE_BLOCK, payload) == null) {
                    failure = "write sector " + payload[0] + " block " + payload[1] + " failed";
                }
            }
        }
        final boolean ok = failure == null;
        final String msg = ok ? cmd.getStuNum() : failure;
        if (ok) {
            pending.remove(cmd);
            written.add(cmd);
        }
        report(new Event() {
            public void to(CallbackListener l) {
                l.onWriteBlock(card, ok, msg);
            }
        });
    }

    private String cardId(Map<Integer, Map<Integer, byte[]>> map) {
        IWriteCardID ids = writeCardID;
        if (ids == null) {
            return null;
        }
        String id = ids.getWriteCardId(join(map));
        for (Map.Entry<Integer, Map<Integer, byte[]>> sector : map.entrySet()) {
            for (Map.Entry<Integer, byte[]> block : sector.getValue().entrySet()) {
                if (id == null) {
                    id = ids.getWriteCardId(sector.getKey(), block.getKey(), block.getValue());
                }
            }
        }
        return id != null ? id : ids.getWriteCardId(map);
    }

    private static byte[] join(Map<Integer, Map<Integer, byte[]>> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map<Integer, byte[]> blocks : map.values()) {
            for (byte[] data : blocks.values()) {
                out.write(data, 0, data.length);
            }
        }
        return out.toByteArray();
    }

    /** Sends one command; the reply's payload (status first) when its status is 0, else null. */
    private byte[] transact(SerialPort p, byte cmd, byte... payload) throws IOException, InterruptedException {
        InputStream in = p.getFileInputStream();
        in.skip(in.available());
        byte[] frame = frame(cmd, payload);
        p.getFileOutputStream().write(frame);
        if (showLog) {
            Log.d("RfidThread", "send " + ShopinReader.byte2HexStr(frame, " "));
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            int available = in.available();
            if (available == 0) {
                Thread.sleep(10);
                continue;
            }
            int n = in.read(buffer, 0, Math.min(available, buffer.length));
            if (n < 0) {
                throw new IOException("port closed");
            }
            got.write(buffer, 0, n);
            byte[] r = got.toByteArray();
            if (r.length >= 4 && r.length >= 3 + (((r[1] & 0xff) << 8) | (r[2] & 0xff))) {
                if (showLog) {
                    Log.d("RfidThread", "receive " + ShopinReader.byte2HexStr(r, " "));
                }
                return r[0] == cmd && r[3] == 0 ? Arrays.copyOfRange(r, 3, r.length) : null;
            }
        }
        return null;
    }

    static byte[] frame(byte cmd, byte... payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = cmd;
        f[1] = (byte) (payload.length >> 8);
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        return f;
    }

    private interface Event {
        void to(CallbackListener l);
    }

    private void report(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                CallbackListener l = listener;
                if (l != null) {
                    event.to(l);
                }
            }
        });
    }

    /** The RFID module behind the serial port, with the cards laid on it. */
    public static class Module extends SerialPort.Device {
        private final Map<String, Map<Integer, byte[]>> cards = new ConcurrentHashMap<>();
        private volatile String present;

        /** Lays the card with this serial number (8 hex digits) on the reader. */
        public void putCard(String serial) {
            memory(serial);
            present = serial.toUpperCase();
        }

        public void removeCard() {
            present = null;
        }

        public void setBlock(String serial, int sector, int block, byte[] data) {
            memory(serial).put(sector * 4 + block, Arrays.copyOf(data, 16));
        }

        /** What the card holds in that block (16 zero bytes when never written). */
        public byte[] getBlock(String serial, int sector, int block) {
            byte[] data = memory(serial).get(sector * 4 + block);
            return data == null ? new byte[16] : data.clone();
        }

        private Map<Integer, byte[]> memory(String serial) {
            String key = serial.toUpperCase();
            if (!cards.containsKey(key)) {
                cards.put(key, new ConcurrentHashMap<Integer, byte[]>());
            }
            return cards.get(key);
        }

        @Override
        protected byte[] answer(byte[] data) {
            if (data.length < 3) {
                return null;
            }
            byte[] payload = Arrays.copyOfRange(data, 3, data.length);
            String card = present;
            switch (data[0]) {
                case INIT:
                case LOAD_KEY:
                    return frame(data[0], (byte) 0);
                case FIND_CARD:
                    if (card == null) {
                        return frame(FIND_CARD, (byte) 1);
                    }
                    byte[] serial = new byte[card.length() / 2];
                    for (int i = 0; i < serial.length; i++) {
                        serial[i] = (byte) Integer.parseInt(card.substring(2 * i, 2 * i + 2), 16);
                    }
                    byte[] r = new byte[serial.length + 1];
                    System.arraycopy(serial, 0, r, 1, serial.length);
                    return frame(FIND_CARD, r);
                case READ_BLOCK:
                    if (card == null || payload.length < 2) {
                        return frame(READ_BLOCK, (byte) 1);
                    }
                    byte[] block = new byte[17];
                    System.arraycopy(getBlock(card, payload[0], payload[1]), 0, block, 1, 16);
                    return frame(READ_BLOCK, block);
                case WRITE_BLOCK:
                    if (card == null || payload.length < 18) {
                        return frame(WRITE_BLOCK, (byte) 1);
                    }
                    setBlock(card, payload[0], payload[1], Arrays.copyOfRange(payload, 2, 18));
                    return frame(WRITE_BLOCK, (byte) 0);
                default:
                    return null;
            }
        }
    }
}
