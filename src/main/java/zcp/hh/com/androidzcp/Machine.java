/*
 * Holds the app-wide settings as public fields in one lazily built instance, plus static student
 * lists and number sets shared by the screens. The constructor reads each setting from SPUtils
 * with a default, then applies the upload rules of the stored platform. Setters update a field and
 * pass the value to save. save writes it and then calls the listeners registered under that
 * preference key, so a listener that reads the field or the stored value sees the new one.
 * setPlatform chains readPlatform and setUrl, so one platform change fires listeners for the name
 * key and then the server key.
 */
package zcp.hh.com.androidzcp;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import zcp.hh.com.androidzcp.Constant.PrefKey;
import zcp.hh.com.androidzcp.entity.PlatformItem;
import zcp.hh.com.androidzcp.entity.Student;

/**
 * Device and run configuration. Each setting is read back from its PrefKey at start; every setter
 * stores the value, then tells the listeners registered for that key.
 */
public final class Machine {
    /** Students of the running test, and of the group entered for the next one. */
    public static ArrayList<Student> sTestStudents = new ArrayList<>();
    public static ArrayList<Student> sNextTestStudents = new ArrayList<>();
    /** Student numbers queued for testing, and those already tested. */
    public static Set<String> sTestIntputSet = new HashSet<>();
    public static Set<String> testedStuNumSet = new HashSet<>();

    /**
     * Built on the first getInstance call, which is when the stored settings are first read.
     */
    private static Machine instance;

    public String mac;
    public String schoolNum;
    public String url;
    public String platform;
    public boolean isAllowRetest;
    public int personCount;
    /** Seconds between two reads of the same tag; limitTime is the same in ms. */
    public int limit;
    public long limitTime;
    public boolean isFirstRun;
    public boolean isSingleSelect;
    public String rfidSerial;
    public String printSerial;
    public String gunSerial;
    public int printType;
    public int boyCycles;
    public int girlsCycles;
    public int channel;
    public String startVest;
    public boolean isAutoPrint;
    public int readCardType;
    public String insideIdSerial;
    public boolean useUsbReadId;
    public boolean isWriteScoreToCard;
    public String socketServer;
    public String proName;
    public boolean isAllowTemp;
    public TreeMap<String, String> bianHaoAndCardMap;
    /**
     * These four keep their defaults (verify on, page size 500) when readPlatform finds no
     * PlatformItem for the platform name.
     */
    public boolean isVerify = true;
    public boolean isShowSchool;
    public boolean isPageUpload;
    public int pageMaxSize = 500;
    /** Regex that limits the platforms offered; null offers all. */
    public String onlyShowReg;
    public int scoreType;
    public boolean isTest;
    public boolean isWoQi;

    /**
     * Preference key → (tag → listener); the LinkedHashMap calls a key's listeners in the order
     * their tags were first added.
     */
    private final Map<String, Map<String, OnSaveValueChangeListener>> listeners = new HashMap<>();

    private Machine() {
        SPUtils sp = SPUtils.getInstance();
        mac = sp.getString(PrefKey.KEY_DEVICE_MAC, "");
        schoolNum = sp.getString(PrefKey.KEY_SCHOOL_NUM, "");
        platform = sp.getString(PrefKey.KEY_PLATFORM_NAME, Constant.Platform.LK);
        url = sp.getString(PrefKey.KEY_PLATFORM_SERVER, "");
        isAllowRetest = sp.getBoolean(PrefKey.KEY_IS_ALLOW_RETEST, false);
        personCount = sp.getInt(PrefKey.KEY_PERSON_COUNT, 10);
        limit = sp.getInt(PrefKey.KEY_LIMIT_TIME, 10);
        // The 1000L literal makes the product long, so a large limit cannot overflow int; the
        // default 10 s gives 10000 ms.
        limitTime = limit * 1000L;
        isFirstRun = sp.getBoolean(PrefKey.KEY_FIRST_RUN, true);
        isSingleSelect = sp.getBoolean(PrefKey.KEY_IS_SINGLE_SELECT, false);
        rfidSerial = sp.getString(PrefKey.KEY_RFID_SERIAL, "");
        printSerial = sp.getString(PrefKey.KEY_PRINT_SERIAL, "");
        gunSerial = sp.getString(PrefKey.KEY_GUN_SERIAL, "");
        printType = sp.getInt(PrefKey.KEY_PRINT_TYPE, Constant.PrintType.SerialPrint);
        boyCycles = sp.getInt(PrefKey.KEY_BOY_CYCLES, 1);
        girlsCycles = sp.getInt(PrefKey.KEY_GIRLS_CYCLES, 1);
        channel = sp.getInt(PrefKey.KEY_CHANNEL, 0);
        startVest = sp.getString(PrefKey.KEY_START_VEST, "");
        isAutoPrint = sp.getBoolean(PrefKey.KEY_AUTO_PRINT, false);
        readCardType = sp.getInt(PrefKey.KEY_READ_CARD_TYPE, Constant.ReadCardType.READ_ICCARD_CONTENT);
        insideIdSerial = sp.getString(PrefKey.KEY_INSIDE_ID_READER_SERIAL, "");
        useUsbReadId = sp.getBoolean(PrefKey.KEY_USB_READ_ID, false);
        isWriteScoreToCard = sp.getBoolean(PrefKey.KEY_WRITE_SCORE_TO_CARD, false);
        socketServer = sp.getString(PrefKey.KEY_SOCKET_SERVER, "");
        proName = sp.getString(PrefKey.KEY_PRO_NAME, Constant.ProjectName.RunLong);
        isAllowTemp = sp.getBoolean(PrefKey.KEY_ALLOW_TEMP_NO, false);
        // Gson needs the TypeToken because the generic TreeMap type is erased at runtime; the
        // default "{}" yields an empty map, and entries stay sorted by key.
        bianHaoAndCardMap = new Gson().fromJson(sp.getString(PrefKey.KEY_BIAN_HAO_AND_CARD_MAP, "{}"),
                new TypeToken<TreeMap<String, String>>() {
                }.getType());
        // Runs after platform is read, so the chosen platform's upload rules replace the field
        // defaults.
        readPlatform();
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized Machine getInstance() {
        if (instance == null) {
            instance = new Machine();
        }
        return instance;
    }

    /** The upload rules of the chosen platform come from its ServerAnnotation. */
    private void readPlatform() {
        // A null item leaves the upload fields as they are, so switching to an unknown platform
        // keeps the previous platform's rules.
        PlatformItem item = Constant.getFiledNameByPlatform(platform);
        if (item != null) {
            isVerify = item.server.isVerify();
            isShowSchool = item.server.showSchool();
            isPageUpload = item.server.isPageUpload();
            pageMaxSize = item.server.pageMaxSize();
        }
    }

    /**
     * Boolean and Integer keep their preference types; anything else, including JSON text, is
     * stored as its toString, and null is passed on as a null string. Listeners are called after
     * the write, on the caller's thread.
     */
    private void save(String key, Object value) {
        SPUtils sp = SPUtils.getInstance();
        if (value instanceof Boolean) {
            sp.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            sp.put(key, (Integer) value);
        } else {
            sp.put(key, value == null ? null : value.toString());
        }
        notifyChange(key);
    }

    private void notifyChange(String key) {
        Map<String, OnSaveValueChangeListener> map = listeners.get(key);
        if (map != null) {
            // Iterates a copy, so a listener that registers another listener during its callback
            // does not break the loop.
            for (OnSaveValueChangeListener l : new ArrayList<>(map.values())) {
                l.onValueChange(key);
            }
        }
    }

    /** A second listener with the same tag replaces the first. */
    public void addOnSaveValueChangeListener(String key, String tag, OnSaveValueChangeListener listener) {
        Map<String, OnSaveValueChangeListener> map = listeners.get(key);
        if (map == null) {
            map = new LinkedHashMap<>();
            listeners.put(key, map);
        }
        map.put(tag, listener);
    }

    public void removeAllOnSaveValueChangeListeners() {
        // Drops the listeners of every key at once, including those waiting for notifyUpdateDb.
        listeners.clear();
    }

    /** Students were added or removed in the database. */
    public void notifyUpdateDb() {
        // Fires the KEY_UPDATE_DB listeners without writing any preference.
        notifyChange(PrefKey.KEY_UPDATE_DB);
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
        save(PrefKey.KEY_DEVICE_MAC, mac);
    }

    public void setSchoolNum(String schoolNum) {
        this.schoolNum = schoolNum;
        save(PrefKey.KEY_SCHOOL_NUM, schoolNum);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        save(PrefKey.KEY_PLATFORM_SERVER, url);
    }

    /** Takes the platform's upload rules and the URL last saved for it. */
    public void setPlatform(String platform) {
        this.platform = platform;
        save(PrefKey.KEY_PLATFORM_NAME, platform);
        readPlatform();
        // The URL last used for a platform is stored under the platform name itself; setUrl makes
        // it current and fires the server key after readPlatform has already updated the rules.
        setUrl(SPUtils.getInstance().getString(platform, ""));
    }

    public void setShowSchool(boolean showSchool) {
        // Changes the field only; nothing is saved, and the next readPlatform sets it again from
        // the platform.
        this.isShowSchool = showSchool;
    }

    public void setAllowRetest(boolean allowRetest) {
        this.isAllowRetest = allowRetest;
        save(PrefKey.KEY_IS_ALLOW_RETEST, allowRetest);
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
        save(PrefKey.KEY_PERSON_COUNT, personCount);
    }

    public void setLimit(int limit) {
        this.limit = limit;
        // limitTime is recomputed here so the seconds and milliseconds fields stay in step.
        this.limitTime = limit * 1000L;
        save(PrefKey.KEY_LIMIT_TIME, limit);
    }

    public void setFirstRun(boolean firstRun) {
        this.isFirstRun = firstRun;
        save(PrefKey.KEY_FIRST_RUN, firstRun);
    }

    public void setSingleSelect(boolean singleSelect) {
        this.isSingleSelect = singleSelect;
        save(PrefKey.KEY_IS_SINGLE_SELECT, singleSelect);
    }

    public void setRfidSerial(String rfidSerial) {
        this.rfidSerial = rfidSerial;
        save(PrefKey.KEY_RFID_SERIAL, rfidSerial);
    }

    public void setPrintSerial(String printSerial) {
        this.printSerial = printSerial;
        save(PrefKey.KEY_PRINT_SERIAL, printSerial);
    }

    public void setGunSerial(String gunSerial) {
        this.gunSerial = gunSerial;
        save(PrefKey.KEY_GUN_SERIAL, gunSerial);
    }

    public void setPrintType(int printType) {
        this.printType = printType;
        save(PrefKey.KEY_PRINT_TYPE, printType);
    }

    public void setBoyCycles(int boyCycles) {
        this.boyCycles = boyCycles;
        save(PrefKey.KEY_BOY_CYCLES, boyCycles);
    }

    public void setGirlsCycles(int girlsCycles) {
        this.girlsCycles = girlsCycles;
        save(PrefKey.KEY_GIRLS_CYCLES, girlsCycles);
    }

    public void setChannel(int channel) {
        this.channel = channel;
        save(PrefKey.KEY_CHANNEL, channel);
    }

    public void setStartVest(String startVest) {
        this.startVest = startVest;
        save(PrefKey.KEY_START_VEST, startVest);
    }

    public void setAutoPrint(boolean autoPrint) {
        this.isAutoPrint = autoPrint;
        save(PrefKey.KEY_AUTO_PRINT, autoPrint);
    }

    public int getReadCardType() {
        return readCardType;
    }

    public void setReadCardType(int readCardType) {
        this.readCardType = readCardType;
        save(PrefKey.KEY_READ_CARD_TYPE, readCardType);
    }

    public void setInsideIdSerial(String insideIdSerial) {
        this.insideIdSerial = insideIdSerial;
        save(PrefKey.KEY_INSIDE_ID_READER_SERIAL, insideIdSerial);
    }

    public boolean isUseUsbReadId() {
        return useUsbReadId;
    }

    public void setUseUsbReadId(boolean useUsbReadId) {
        this.useUsbReadId = useUsbReadId;
        save(PrefKey.KEY_USB_READ_ID, useUsbReadId);
    }

    public void setWriteScoreToCard(boolean writeScoreToCard) {
        this.isWriteScoreToCard = writeScoreToCard;
        save(PrefKey.KEY_WRITE_SCORE_TO_CARD, writeScoreToCard);
    }

    public String getSocketServer() {
        return socketServer;
    }

    public void setSocketServer(String socketServer) {
        this.socketServer = socketServer;
        save(PrefKey.KEY_SOCKET_SERVER, socketServer);
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
        save(PrefKey.KEY_PRO_NAME, proName);
    }

    public void setAllowTemp(boolean allowTemp) {
        this.isAllowTemp = allowTemp;
        save(PrefKey.KEY_ALLOW_TEMP_NO, allowTemp);
    }

    public void setBianHaoAndCardMap(TreeMap<String, String> map) {
        this.bianHaoAndCardMap = map;
        // Stored as JSON text through save's string branch; the constructor parses that text back
        // into a TreeMap.
        save(PrefKey.KEY_BIAN_HAO_AND_CARD_MAP, new Gson().toJson(map));
    }

    public interface OnSaveValueChangeListener {
        void onValueChange(String key);
    }
}
