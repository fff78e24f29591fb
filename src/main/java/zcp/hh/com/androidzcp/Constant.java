/*
 * Holds app-wide constants (platform names, preference keys, project names, score and device type
 * codes) and the helpers that read them back by reflection. initSerial probes tty devices on a
 * background pool thread once and caches the usable paths in sTtySerialSet, calling the callback
 * when done. getPrefKeys, getPlatformField, getFiledNameByPlatform, getPlatformItems and
 * getProjectNames scan the public static String fields of the nested holder classes. The platform
 * helpers copy the ServerAnnotation on each Platform field into PlatformItem objects.
 */
package zcp.hh.com.androidzcp;

import android.os.Build;
import android.os.Environment;
import android.serial.SerialPort;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import zcp.hh.com.androidzcp.annotation.CnNameFieldAnnotation;
import zcp.hh.com.androidzcp.annotation.ServerAnnotation;
import zcp.hh.com.androidzcp.entity.PlatformItem;
import zcp.hh.com.androidzcp.util.ThreadPoolUtils;

/**
 * Static-only holder; the private constructor prevents instances.
 */
@SuppressWarnings("all")
public final class Constant {
    public static final  String default_school_name = "学校";
    public static final  String default_pw = "82819567b9ad4e8c5212f49f67743616";
    public static final String GIRL = "女";
    public static final  String BOY = "男";
    public static final String TEMP = "临时";


    /**
     * Resolved once at class initialisation from the external storage root, so it does not follow
     * later storage changes.
     */
    public static final String PHOTOPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lingkangsports/photos/";

    /**
     * Whole-string match of two-digit minutes, colon, two-digit seconds, then a colon or dot and
     * up to three digits; "03:25.120" gives groups "03", "25" and "120", and "03:25:" still
     * matches with an empty third group.
     */
    public static final Pattern PATTERN_MIN_SEC_SCORE= Pattern.compile("^(\\d{2}):(\\d{2})[:\\.](\\d{0,3})$");

    private Constant(){}

    /**
     * Stays null until the first initSerial run finishes, then holds an unmodifiable set of full
     * device paths; later runs reuse it instead of probing again.
     */
    public static Set<String> sTtySerialSet;

    /**
     * Does its work on a ThreadPoolUtils thread, so initFinish is called on that thread and not on
     * the caller's; callBack may be null.
     */
    public static void initSerial(final InitSerialCallBack callBack){
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A cached result means no probing: the callback fires at once and the method
                // returns.
                if(sTtySerialSet != null){
                    if(callBack != null){
                        callBack.initFinish();
                    }
                    return;
                }
                Set<String> set = new HashSet<>();
                File file = new File("/dev/");
                // Lists /dev and keeps only entries whose names start with "tty".
                String[] fileNames = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("tty");
                    }
                });
                // A null listing (directory unreadable) caches an empty set; the callback below
                // still runs.
                if(fileNames == null){
                    sTtySerialSet = Collections.unmodifiableSet(set);
                }else{
                    //特殊的设备
                    if(Build.MODEL.equals("rk3566_r")){
                        // This model gets a fixed list of ports that are never opened or probed.
                        set.add("/dev/ttyS3");
                        set.add("/dev/ttyS5");
                        set.add("/dev/ttyS6");
                        set.add("/dev/ttyS7");
                        set.add("/dev/ttyS9");
                    }else{
                        String excludeRegex = "";
                        // On rk3288 with SDK 25 or later, ttyS0 is left out of probing.
                        if(Build.MODEL.equals("rk3288") && Build.VERSION.SDK_INT >=25 ){
                            excludeRegex = "ttyS0";
                        }
                        for(String name:fileNames){
                            if(!name.matches(excludeRegex)){
                                // Each candidate is opened at 9600 baud, and the path is kept only
                                // when init succeeds.
                                SerialPort serialPort = new SerialPort("/dev/"+name,9600);
                                boolean flag = serialPort.init();
                                if(flag){
                                    set.add(serialPort.getSerialFilePath());
                                }
                                // Closed whether or not init succeeded, so the probe does not keep
                                // the port busy for later users.
                                serialPort.close();
                            }
                        }
                    }
                    XLog.i("check ok serial set:"+set.toString());
                    // Wrapped as unmodifiable so callers sharing the cached set cannot change it.
                    sTtySerialSet = Collections.unmodifiableSet(set);
                }
                if(callBack != null){
                    callBack.initFinish();
                }
            }
        });
    }

    /**
     * Returns the value of every declared PrefKey field; nulls are skipped and equal values
     * collapse in the set. An exception stops the scan, and the keys gathered so far are returned.
     */
    public static Set<String> getPrefKeys(){
        Field[] fields = PrefKey.class.getDeclaredFields();
        // Needed so Field.get works on every declared field without access checks.
        AccessibleObject.setAccessible(fields,true);
        Set<String> keys = new HashSet<>();
        try{
            for (final Field field:fields) {
                final Object object = field.get(PrefKey.class);
                if(object!= null){
                    keys.add(object.toString());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Called once per initSerial call, after sTtySerialSet is set.
     */
    public static interface InitSerialCallBack{
        void initFinish();
    }

    public static class EventTag {
        public static final String TAG_GROUP = "tag_group";//表示一组
        public static final String TAG_SINGLE = "tag_single";//表示单人
        public static final String TAG_RFID = "tag_rfid";//表示刷卡数据
        public static final String TAG_CONNECT_ERROR = "tag_connect_error";
        public static final String TAG_START_GUN = "STARTGUN";//枪的信号
    }

    /**
     * 读卡类型
     */
    public static final class ReadCardType{
        public static final int READ_ICCARD_CONTENT = 1;
        public static final int READ_ICCARD_NUM = 2;
        public static final int READ_IDCARD_INSIDE = 3;
        public static final int READ_IDCARD_USB = 4;
    }

    /**
     * 打印类型
     */
    public static final class PrintType{
        public static final int SerialPrint = 1;
        public static final int UsbPrint = 2;
        public static final int BthPrint = 3;
        public static final int NetWorkPrint = 4;
    }



    /**
     * Finds the Platform field whose string value equals name, or null when none matches. The
     * argument to field.get is ignored because the fields are static.
     */
    public static Field getPlatformField(String name){
        Field[] fields = Platform.class.getDeclaredFields();
        AccessibleObject.setAccessible(fields,true);
        try{
            for(Field field:fields){
                if(field.get(Platform.class) != null && name.equals(field.get(Platform.class).toString())){
                    return field;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first Platform field that has a ServerAnnotation and whose value equals
     * platform, with its value, field name and annotation settings copied into a PlatformItem.
     * Unannotated values such as HUBEI and unknown names give null.
     */
    public static PlatformItem getFiledNameByPlatform(String platform){
        Field[] fields = Platform.class.getDeclaredFields();
        AccessibleObject.setAccessible(fields,true);
        try{
            for(Field field:fields){
                if(field.get(Platform.class) != null && field.get(Platform.class).toString().equals(platform)){
                    if(field.isAnnotationPresent(ServerAnnotation.class)){
                        PlatformItem item = new PlatformItem();
                        ServerAnnotation annotation = field.getAnnotation(ServerAnnotation.class);
                        item.server = annotation;
                        item.defaultUrl = annotation.defaultUrl();
                        item.name = field.get(Platform.class).toString();
                        item.fieldName = field.getName();
                        item.showSchool = annotation.showSchool();
                        return item;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one PlatformItem per annotated Platform field, so HUBEI is never listed. The order
     * follows getDeclaredFields, which Java does not guarantee.
     */
    public static ArrayList<PlatformItem> getPlatformItems(){
        Field[] fields = Platform.class.getDeclaredFields();
        AccessibleObject.setAccessible(fields,true);
        ArrayList<PlatformItem> platformItems = new ArrayList<>();
        try{
            for(Field field:fields){
                if(field.isAnnotationPresent(ServerAnnotation.class)){
                    PlatformItem item = new PlatformItem();
                    item.name = field.get(Platform.class).toString();
                    // Read for every field; when it is null, every annotated platform is listed.
                    String regMatch = Machine.getInstance().onlyShowReg;
                    // String.matches needs the whole name to match the pattern, not just part of
                    // it.
                    if((regMatch == null)|| item.name.matches(regMatch)){
                        ServerAnnotation annotation = field.getAnnotation(ServerAnnotation.class);
                        item.server = annotation;
                        item.defaultUrl = annotation.defaultUrl();
                        item.showSchool = annotation.showSchool();
                        platformItems.add(item);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return platformItems;
    }

    /**
     * Collects the ProjectName values that end with "跑"; every value declared now does, so all ten
     * are returned, in getDeclaredFields order.
     */
    public static List<String> getProjectNames(){
        Field[] fields = ProjectName.class.getDeclaredFields();
        List<String> list = new ArrayList<>();
        try{
            for(Field field:fields){
                // Passing PrefKey.class has no effect here because the ProjectName fields are
                // static; the value read is the ProjectName constant.
                Object object = field.get(PrefKey.class);
                if(object != null && object.toString().endsWith("跑")){
                    list.add(object.toString());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The display names are the values the helpers above match on. Each annotation is exposed
     * through PlatformItem.server, which also carries settings such as isPageUpload and
     * pageMaxSize that are not copied into their own item fields.
     */
    public static class Platform implements Serializable {
        @ServerAnnotation(defaultUrl = "203.0.113.12:8080")
        public static final String JJ = "上海金教";
        @ServerAnnotation(defaultUrl = "http://zk2.platform-l.example/ExternalInterface")
        public static final  String ZK = "中考";
        @ServerAnnotation(defaultUrl = "http://os.platform-d.example/public/index.php")
        public static final  String WH = "武汉";
        @ServerAnnotation(defaultUrl = "http://www.platform-f.example",showSchool = true)
        public static final  String NJBY = "米修体育";
        @ServerAnnotation(defaultUrl = "http://203.0.113.13:15030/")
        public static final  String TaiZhouUnicom = "台州联通";
        @ServerAnnotation(defaultUrl = "https://api2.platform-d.example",isPageUpload = true,pageMaxSize = 50)
        public static final  String LePao = "武汉乐跑";
        @ServerAnnotation(defaultUrl = "http://platform-b.example:3331/statistic/result/student;http://platform-b.example:3331/statistic/result/upload?testid=")
        public final static String HY = "菁菁达人";
        @ServerAnnotation(defaultUrl = "http://www.platform-e.example/app_fitnenss_test",showSchool = true)
        public final static String LeWang = "乐望";
        @ServerAnnotation(defaultUrl = "http://203.0.113.11:8080/TZJCAdmin/",showSchool = true)
        public final static String HUIXUE = "成长记忆";
        @ServerAnnotation(defaultUrl = "https://www.platform-g.example/sports/api")
        public final static String NanJingSmartSports = "南京智体";
        @ServerAnnotation(showSchool = true)
        public final static String LK = "领康";
        @ServerAnnotation(defaultUrl = "http://203.0.113.10/zhongkao")
        public final static String CG = "上海\u74a8高";
        @ServerAnnotation(defaultUrl = "https://health.platform-a.example/sportsexam")
        public final static String GZDX = "广州电信";
        @ServerAnnotation(defaultUrl = "https://platform-h.example:8443/sports")
        public final static String RZH = "武汉慧搏";
        @ServerAnnotation(defaultUrl = "http://www.platform-m.example:8002/")
        public final static String ZhongJiaoKeHao = "中教科昊";
        @ServerAnnotation(defaultUrl = "http://admin.platform-j.example/bg")
        public final static String YDSJ = "运动世界";
        @ServerAnnotation(isPageUpload = true,pageMaxSize = 30,defaultUrl = "https://test.platform-i.example/tc/fitnenss_test/public/index.php")
        public final static String WuXi = "无锡";
        /**
         * Has no ServerAnnotation, so getPlatformItems and getFiledNameByPlatform skip it.
         */
        public static final  String HUBEI = "瑞致和";
        @ServerAnnotation(defaultUrl = "https://exam.platform-c.example:8060/jkkc-sports/partner", isPageUpload = true ,pageMaxSize = 30,showSchool = true)
        public static final String JianKangKuaiCheDemo = "健康快车演示";
        @ServerAnnotation(defaultUrl = "https://sports.platform-c.example:8062/jkkc-sports/partner", isPageUpload = true ,pageMaxSize = 30,showSchool = true)
        public static final String JianKangKuaiChe = "健康快车";
        @ServerAnnotation(showSchool = true,defaultUrl = "https://api.platform-k.example/ydSds-front-api-sync-{$}.html")
        public static final String YiDongDigital = "怡动数字体育";

    }

    /**
     * getProjectNames only returns values ending in "跑", so a new project name without that ending
     * would not appear in its list.
     */
    public static class ProjectName{

        public final static String RunLong = "中长跑";
        public final static String Run_800 = "800米跑";
        public final static String Run_1000 = "1000米跑";
        public final static String Run_1500 = "1500米跑";
        public final static String Run_3000 = "3000米跑";
        public final static String Run_5000 = "5000米跑";
        public final static String Run_50 = "50米跑";
        public final static String Run_100 = "100米跑";
        public final static String Run_200 = "200米跑";
        public final static String Run_400 = "400米跑";
    }

    /**
     * Every value here is returned by getPrefKeys, so adding a field adds a key to that set. The
     * CnNameFieldAnnotation names are not read by any method shown here.
     */
    public static final class PrefKey{
        @CnNameFieldAnnotation(cnName = "设备编号")
        public static final String KEY_DEVICE_MAC = "key_device_mac";
        @CnNameFieldAnnotation(cnName = "学校编号")
        public static final String KEY_SCHOOL_NUM = "key_device_num";
        public static final String KEY_IS_OPEN_FACE_RECOGNITION = "key_is_open_face_recognition";
        public static final String KEY_IS_ALLOW_RETEST = "key_is_allow_retest";//是否允许重复测试
        @CnNameFieldAnnotation(cnName = "服务器地址")
        public static final String KEY_PLATFORM_SERVER = "key_platform_server";
        @CnNameFieldAnnotation(cnName = "平台名称")
        public static final String KEY_PLATFORM_NAME = "key_platform_name";
        public static final String KEY_PERSON_COUNT = "key_person_count";
        public static final String KEY_LIMIT_TIME = "key_limit_time";
        public static final String KEY_FIRST_RUN = "key_first_run";
        public static final String KEY_IS_SINGLE_SELECT = "key_is_single_select";
        public static final String KEY_UPDATE_DB = "key_update_db";
        public static final String KEY_RFID_SERIAL = "key_rfid_serial";
        public static final String KEY_PRINT_SERIAL = "key_print_serial";
        public static final String KEY_GUN_SERIAL= "key_gun_serial";
        public static final String KEY_PRINT_TYPE= "key_print_type";
        public static final String KEY_BOY_CYCLES= "key_boy_cycles";
        public static final String KEY_GIRLS_CYCLES= "key_girls_cycles";
        public static final String KEY_CHANNEL = "key_channel";
        public static final String KEY_PASSWORD = "key_password";
        public static final String KEY_START_VEST = "key_start_vest";
        @CnNameFieldAnnotation(cnName = "自动打印")
        public static final String KEY_AUTO_PRINT = "key_auto_print";
        public static final String KEY_READ_CARD_TYPE = "key_read_card_type";
        public static final String KEY_INSIDE_ID_READER_SERIAL = "key_inside_id_reader_serial";
        public static final String KEY_USB_READ_ID = "key_usb_read_id";
        public static final String KEY_WRITE_SCORE_TO_CARD = "key_write_score_to_card";
        public static final String KEY_SOCKET_SERVER = "key_socket_server";
        public static final String KEY_PRO_NAME = "key_pro_name";
        @CnNameFieldAnnotation(cnName = "允许临时学号")
        public static final String KEY_ALLOW_TEMP_NO = "key_allow_temp_no";
        public static final String KEY_VERIFY_MAC = "key_verify_mac";
        public static final String KEY_BIAN_HAO_AND_CARD_MAP = "key_bian_hao_and_card_map";
    }

    /**
     * Codes for how a score stands against the limits: untested, within standard, or outside a
     * custom standard.
     */
    public static final class ScoreType{
        public static final int UnScore = 0;//未测试
        public static final int StandScore = 1;//成绩在标准内
        public static final int CustomScore = 2;//成绩超出自定义标准
    }
}
