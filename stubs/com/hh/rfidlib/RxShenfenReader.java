/*
 * Stand-in for the ID card reader library's serial reader (a device library). Once started it
 * polls the reader on its serial port with REQUEST (the request AutoCheckSerialIDCard sends) and
 * reports each card the reader answers with. The Module below is that reader, to plug in with
 * android.serial.SerialPort.plug(path, module).
 *
 * Reply: AA AA AA 96 69, length (2 bytes, counts what follows), status (0x90 card, 0x80 none),
 * [text length (2), UTF-8 "name\nsex\nidNum", photo bytes], xor of the bytes from the length on.
 */
package com.hh.rfidlib;

import android.content.Context;
import android.serial.SerialPort;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RxShenfenReader extends IDCardReader {
    public static final byte[] REQUEST = {-86, -86, -86, -106, 105, 0, 3, 32, 1, 34};
    private static final byte[] HEADER = {-86, -86, -86, -106, 105};
    private static final int STATUS_CARD = 0x90;
    private static final int STATUS_NO_CARD = 0x80;
    private static RxShenfenReader instance;

    private String serialPath;
    private volatile Thread worker;
    private volatile SerialPort port;

    public static synchronized RxShenfenReader getInstance(Context context) {
        if (instance == null) {
            instance = new RxShenfenReader();
        }
        return instance;
    }

    public RxShenfenReader setPhotoDir(String photoDir) {
        this.photoDir = photoDir;
        return this;
    }

    public RxShenfenReader setSerialPath(String serialPath) {
        this.serialPath = serialPath;
        return this;
    }

    @Override
    public synchronized void start() {
        close();
        final SerialPort p = new SerialPort(serialPath, 115200);
        if (serialPath == null || !p.init()) {
            Log.w("RxShenfenReader", "open id reader failed: " + serialPath);
            return;
        }
        port = p;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(p);
            }
        }, "RxShenfenReader");
        worker.start();
    }

    @Override
    public synchronized void close() {
        worker = null;
        if (port != null) {
            port.close();
            port = null;
        }
    }

    private void poll(SerialPort p) {
        try {
            InputStream in = p.getFileInputStream();
            while (worker == Thread.currentThread()) {
                in.skip(in.available());
                p.getFileOutputStream().write(REQUEST);
                byte[] reply = readReply(in);
                if (reply != null && (reply[7] & 0xff) == STATUS_CARD) {
                    int textLen = ((reply[8] & 0xff) << 8) | (reply[9] & 0xff);
                    String[] text = new String(reply, 10, textLen, StandardCharsets.UTF_8).split("\n", -1);
                    byte[] photo = Arrays.copyOfRange(reply, 10 + textLen, reply.length - 1);
                    deliver(new IdCardMsg(text[0], text[1], text[2]), photo);
                }
                Thread.sleep(300);
            }
        } catch (IOException | InterruptedException e) {
            Log.i("RxShenfenReader", "id reader stopped: " + e);
        }
    }

    /** One whole reply, or null when none came within 500 ms. */
    private byte[] readReply(InputStream in) throws IOException, InterruptedException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            int available = in.available();
            if (available > 0) {
                int n = in.read(buffer, 0, Math.min(available, buffer.length));
                if (n < 0) {
                    throw new IOException("port closed");
                }
                got.write(buffer, 0, n);
                byte[] b = got.toByteArray();
                if (b.length >= 8 && b.length >= 7 + (((b[5] & 0xff) << 8) | (b[6] & 0xff))) {
                    return b;
                }
            } else {
                Thread.sleep(10);
            }
        }
        return null;
    }

    static byte[] reply(int status, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEADER, 0, HEADER.length);
        int len = body.length + 2;
        out.write(len >> 8);
        out.write(len);
        out.write(status);
        out.write(body, 0, body.length);
        byte[] b = out.toByteArray();
        byte xor = 0;
        for (int i = 5; i < b.length; i++) {
            xor ^= b[i];
        }
        out.write(xor);
        return out.toByteArray();
    }

    /** The ID card reader behind the serial port: answers every request, with a swiped card once. */
    public static class Module extends SerialPort.Device {
        private final ConcurrentLinkedQueue<byte[]> cards = new ConcurrentLinkedQueue<>();

        /** Lays an ID card on the reader; photo (JPEG bytes) may be null. */
        public void swipe(IdCardMsg msg, byte[] photo) {
            byte[] text = (msg.getName() + "\n" + msg.getSex() + "\n" + msg.getId_num()).getBytes(StandardCharsets.UTF_8);
            byte[] p = photo == null ? new byte[0] : photo;
            byte[] body = new byte[2 + text.length + p.length];
            body[0] = (byte) (text.length >> 8);
            body[1] = (byte) text.length;
            System.arraycopy(text, 0, body, 2, text.length);
            System.arraycopy(p, 0, body, 2 + text.length, p.length);
            cards.add(body);
        }

        @Override
        protected byte[] answer(byte[] data) {
            if (data.length < HEADER.length || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) {
                return null;
            }
            byte[] card = cards.poll();
            return card == null ? reply(STATUS_NO_CARD, new byte[2]) : reply(STATUS_CARD, card);
        }
    }
}
