/*
 * Stand-in for the student records the scoring platforms and the PC software keep on their side
 * (none of them can be reached here). PlatformServer and PcServer answer every download and
 * look-up from a list of these, and check uploads against it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One student of the roster. The JSON names of a roster file are these field names; only stuNum
 * is required.
 */
public class RosterStudent {
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    public String stuNum;
    public String name = "";
    /** "男"/"女", or "1"/"2", "1"/"0", "M"/"F". */
    public String sex = "男";
    public String school = "测试学校";
    public String schoolId = "1";
    public String grade = "九年级";
    public String clazz = "1班";
    public String cardNum = "";
    public String idCard = "";
    /** Region or group code (Student.xueji). */
    public String xueji = "";
    public String group = "";
    public String groupIndex = "";
    public String examDate = "";
    public String faceImage = "";

    public RosterStudent() {
    }

    public RosterStudent(String stuNum, String name, String sex) {
        this.stuNum = stuNum;
        this.name = name;
        this.sex = sex;
    }

    /** As Student.isBoy: an empty sex counts as a boy. */
    public boolean isBoy() {
        return sex == null || sex.trim().matches("|男|1|M|m|male|boy");
    }

    public String sexText() {
        return isBoy() ? "男" : "女";
    }

    /** The app's sex id: "1" boy, "2" girl. */
    public String sexId() {
        return isBoy() ? "1" : "2";
    }

    /** The grade as a number: its first digits ("初3" gives 3), else its first Chinese numeral ("九年级" gives 9), else 0. */
    public int gradeNumber() {
        int n = firstNumber(grade);
        for (int i = 0; n == 0 && grade != null && i < grade.length(); i++) {
            n = "一二三四五六七八九".indexOf(grade.charAt(i)) + 1;
        }
        return n;
    }

    /** The first run of digits in the class name ("3班" gives 3), 0 if none. */
    public int classNumber() {
        return firstNumber(clazz);
    }

    static int firstNumber(String s) {
        if (s == null) {
            return 0;
        }
        Matcher m = DIGITS.matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** A roster file: a JSON array of students, or {"students": [...]}. */
    public static List<RosterStudent> read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return read(reader);
        }
    }

    public static List<RosterStudent> read(Reader reader) {
        JsonElement root = JsonParser.parseReader(reader);
        if (root.isJsonObject()) {
            root = root.getAsJsonObject().get("students");
        }
        List<RosterStudent> list = new Gson().fromJson(root, new TypeToken<List<RosterStudent>>() {
        }.getType());
        List<RosterStudent> out = new ArrayList<>();
        if (list != null) {
            for (RosterStudent s : list) {
                if (s != null && s.stuNum != null) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return stuNum + " " + name;
    }
}
