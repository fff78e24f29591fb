/*
 * Stand-in for the jkkc network camera recorder SDK (a device library). The cameras on the LAN
 * are the ones the host announces with plug(deviceId); a connected camera records to the file
 * names it is given and uploads the recordings it holds. videos() and uploaded() tell what it
 * was asked to do.
 */
package com.jkkc.cn.recorder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Recorder {
    private static final Set<String> cameras = ConcurrentHashMap.newKeySet();
    private static final List<String> videos = new CopyOnWriteArrayList<>();
    private static final List<String> uploaded = new CopyOnWriteArrayList<>();
    private static volatile String connected;
    private static volatile String recording;

    public static void plug(String deviceId) {
        cameras.add(deviceId);
    }

    /** The cameras that answer; the first becomes SystemValue.deviceId. */
    public static List<String> search() {
        List<String> found = new ArrayList<>(cameras);
        if (!found.isEmpty()) {
            SystemValue.deviceId = found.get(0);
        }
        return found;
    }

    public static boolean connect(String deviceId) {
        connected = cameras.contains(deviceId) ? deviceId : null;
        return connected != null;
    }

    public static boolean isConnected() {
        return connected != null && cameras.contains(connected);
    }

    public static boolean startRecord(String fileName) {
        if (!isConnected()) {
            return false;
        }
        stopRecord();
        recording = fileName;
        return true;
    }

    public static void stopRecord() {
        if (recording != null) {
            videos.add(recording);
            recording = null;
        }
    }

    /** The camera uploads one of its finished recordings; false when it cannot. */
    public static boolean upload(String fileName) {
        if (!isConnected() || !videos.contains(fileName)) {
            return false;
        }
        if (!uploaded.contains(fileName)) {
            uploaded.add(fileName);
        }
        return true;
    }

    /** Finished recordings, oldest first. */
    public static List<String> videos() {
        return new ArrayList<>(videos);
    }

    public static List<String> uploaded() {
        return new ArrayList<>(uploaded);
    }
}
