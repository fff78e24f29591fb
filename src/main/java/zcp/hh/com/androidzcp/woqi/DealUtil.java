/*
 * Runs a TCP server on port 7110 that reads a byte stream from one connected device at a time. It
 * splits the stream into packets, each framed by the bytes A5 09 and a length byte, and hands
 * every packet to SmartCard for parsing. creatLink starts the accept thread, which calls readData
 * for each connection. readData passes each chunk to dealData, which splits it with dealPacket and
 * then signals NotificationUtil. The running flag, current client, server, read buffer and
 * partial-packet cache are static fields shared by these methods, and disLink stops the loop from
 * another thread.
 */
package zcp.hh.com.androidzcp.woqi;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zcp.hh.com.androidzcp.util.NotificationUtil;

public final class DealUtil {
    public static final String UpHead = "A509";  //消息包头
    /**
     * Volatile because disLink clears it on a different thread from the accept and read loops that
     * test it.
     */
    static volatile boolean isRun = true;
    static Socket client = null;
    static ServerSocket server;
    /**
     * Reused by every read, so readData copies out the filled part before the next read overwrites
     * it.
     */
    static byte[] buffer = new byte[4096];
    /**
     * Unfinished tail of the previous chunk, which dealPacket prepends to the next one; null when
     * nothing is pending.
     */
    static byte[] buf;

    public static void creatLink() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Also stored in the static field so that disLink can close it and unblock
                    // accept.
                    ServerSocket socket = server = new ServerSocket(7110);
                    while (isRun) {
                        Socket temp = socket.accept();
                        // readData blocks for the whole connection, so accept runs again only
                        // after it returns; a socket still referenced from before is closed and
                        // replaced.
                        if (client == null) {
                            client = temp;
                        } else {
                            client.close();
                            client = null;
                            Log.e("重新連接", "重新连接");
                            client = temp;
                        }
                        Log.e("连接成功", "地址：" + client.getInetAddress().getHostAddress());
                        InputStream is = client.getInputStream(); //获取下位机写过来的数据
                        readData(is);
                    }
                    // Reached only once isRun is false.
                    if (client != null) {
                        client.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    Log.e("完毕成功", "关闭成功");
                } catch (IOException e) {
                    Log.e("异常", "异常");
                    e.printStackTrace();
                }
            }
        }).
                start();
    }

    public static void disLink() {
        isRun = false;
        // accept and read block: closing the sockets ends them
        try {
            if (server != null) server.close();
            if (client != null) client.close();
        } catch (IOException ignore) {
        }
    }

    // 读取数据
    private static void readData(InputStream is) {
        if (is == null) {
            return;
        }
        int len;
        try {
            while (isRun) {
                len = is.read(buffer);
                if (len < 0) { // the base station hung up: go back to accept its reconnection
                    NotificationUtil.disLink();
                    break;
                }
                if (len > 0) {   //读取的数据大于0
                    // Copy only the bytes just read: a 12-byte read yields a 12-byte array even
                    // though buffer holds 4096.
                    byte[] data = Arrays.copyOfRange(buffer, 0, len);
                    // 分发数据
                    dealData(data);
                }
            }
            // Normal end, when either the peer closed the stream or isRun was cleared.
            is.close();
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            // Any read failure, including disLink closing the socket, reports the disconnect;
            // control then returns to the accept loop.
            Log.e("异常", "异常");
            NotificationUtil.disLink();
            ToastUtils.showLong("断开连接");
            e.printStackTrace();
            try {
                is.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void dealData(byte[] data) {
        try {
            // An exception from any packet ends the loop, so later packets of the same chunk are
            // not parsed.
            List<byte[]> list = dealPacket(data);
            for (byte[] bs : list) {
                // The SmartCard constructor does the parsing and event posting; the object itself
                // is not kept.
                new SmartCard(bs);
            }
        } catch (Exception e) {
            // 解析失败的数据直接丢弃
        }
        // Runs for every received chunk, whether or not parsing succeeded.
        NotificationUtil.link();

    }

    /**
     * 拆包
     */
    public static List<byte[]> dealPacket(byte[] data) {
        byte[] rec;
        // For example, a 3-byte leftover plus a 7-byte chunk gives one 10-byte array to scan.
        if (buf != null) {
            // 拼包
            rec = new byte[buf.length + data.length];
            System.arraycopy(buf, 0, rec, 0, buf.length);
            System.arraycopy(data, 0, rec, buf.length, data.length);
            buf = null;
        } else {
            rec = data;
        }

        // 判断是否可以截取最短：A509 00(长度) 09(类型:保命) 045294 0107 57
        if (rec.length < 8) {
            // Too short for any packet, so keep all of it for the next call and return an empty
            // list.
            buf = rec;
            return new ArrayList<byte[]>();
        }
        List<byte[]> list = new ArrayList<byte[]>();
        int packetLength = 0;
        // Bytes before a header are skipped.
        for (int i = 0; i < rec.length; i++) {
            if ((i + 2 < rec.length) && (rec[i] == (byte) 0xA5) && (rec[i + 1] == 0x09)) {
                // Packet size is the length byte plus the three header bytes: A5 09 07 at i=0
                // means a 10-byte packet covering indices 0 to 9.
                packetLength = (rec[i + 2] & 0xFF) + 3;
                if ((i + packetLength) <= rec.length) {
                    // 保存包数据
                    list.add(Arrays.copyOfRange(rec, i, i + packetLength));
                    // 移动循环过的节点
                    i = i + packetLength - 1;
                    // True only when the packet ends exactly at the last byte, leaving nothing to
                    // cache.
                    if (i == (rec.length - 1)) {
                        // 使用完，清空
                        buf = null;
                    }
                } else {
                    // 缓存数据，等待其他包
                    buf = Arrays.copyOfRange(rec, i, rec.length);
                    Log.e("缓存", ConvertUtils.bytes2HexString(buf));
                }

            }
        }
        return list;
    }


    /**
     * 检查数据包合法性
     */
    public static boolean checkUp(byte[] data) {
        // 数据长度
        int len = data[2] & 0xFF;
        // 长度不够
        if (data.length < (len + 2)) {
            return false;
        }

        // 计算出来的校验码
        int crc = DealUtil.CRC_XModem(Arrays.copyOfRange(data, 3, len + 1));
        // 比对协议传来的校验码
        int check = ((data[len + 3 - 2] & 0xFF) << 8) + (data[len + 3 - 1] & 0xFF);
        // The CRC covers indices 3 through len and is compared with the big-endian pair at len+1
        // and len+2. For a length byte of 7, that means indices 3 to 7 are checked against bytes 8
        // and 9, the last two of a 10-byte packet.
        return crc == check;
    }

    /*
     * CRC-XModem校验(16位) 多项式等于4129
     */
    private static int CRC_XModem(byte[] bytes) {
        int crc = 0x0000; // initial value
        int polynomial = 0x1021; // poly value
        // Works bit by bit, most significant bit first, from initial value 0. crc is not masked
        // inside the loop, but only bit 15 is read from it, so the extra high bits matter only
        // until the final mask.
        for (int index = 0; index < bytes.length; index++) {
            byte b = bytes[index];
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * 将字节数组转换为16进制字符串
     */
    public static final String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null, not an empty string, for null or empty input.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values, so each byte becomes two uppercase digits plus a space:
            // {0x0A, 0xFF} gives "0A FF " with a trailing space.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }
}
