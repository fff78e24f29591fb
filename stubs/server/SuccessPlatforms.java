/*
 * Stand-in for the platforms that answer {success, data, response|students} (data is an error
 * code the app turns into text: 000 参数为空, 100 没有权限, 200 找不到项目, 301 日期格式不正确,
 * 400 学生不存在, 600 成绩不正确): 中考, 健康快车, 健康快车演示 and 运动世界.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.PlatformServer.Platform;
import server.PlatformServer.Req;
import server.PlatformServer.Upload;

import static server.PlatformServer.obj;
import static server.PlatformServer.str;

final class SuccessPlatforms {
    /** The literals of JianKangKuaiCheDemoUploader and PhysicalRequestModel. */
    static final String CHANNEL_PASSWORD = "YOUR_ENCRYPTION_PASSWORD";
    static final String CHANNEL_KEY = "YOUR_ENCRYPTION_KEY";
    static final String ZK_USER_KEY = "HAPE";

    private SuccessPlatforms() {
    }

    /** {success, data[, name: value]}. */
    static String envelope(boolean success, String data, String name, JsonElement value) {
        JsonObject o = obj("success", success, "data", data);
        if (name != null) {
            o.add(name, value);
        }
        return o.toString();
    }

    static String code(Upload u) {
        return u.accepted ? "" : u.reason.equals("学生不存在") ? "400" : u.reason.equals("成绩不正确") ? "600" : "200";
    }

    /** [{IDNumber, Result "Y"|"N", Data code}] for a batch. */
    static JsonArray flags(List<Upload> batch) {
        JsonArray a = new JsonArray();
        for (Upload u : batch) {
            a.add(obj("IDNumber", u.stuNum, "Result", u.accepted ? "Y" : "N", "Data", code(u)));
        }
        return a;
    }

    static Boolean boyEvent(String event) {
        return "E001".equals(event) ? Boolean.TRUE : "E002".equals(event) ? Boolean.FALSE : null;
    }

    /** Checks records holding the student under idField, the score under scoreField. */
    static List<Upload> records(Platform p, JsonArray items, String idField, String scoreField, String eventField) {
        List<Upload> batch = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject u = e.getAsJsonObject();
            batch.add(p.check(str(u, idField), str(u, scoreField), boyEvent(str(u, eventField)), u));
        }
        return batch;
    }

    /**
     * The examinee list of one session: ExamDate yyyyMMdd + AM|PM|MM, ExamEvent E001 (1000米,
     * boys), E002 (800米, girls), or E029/E030 (3000米/5000米, both); returns null when the request
     * is fine, else the error code.
     */
    static String sessionError(JsonObject req, String userKey, boolean longEvents) {
        String event = str(req, "ExamEvent");
        if (str(req, "UserKey") == null || str(req, "UserKey").isEmpty()) {
            return "000";
        }
        if (userKey != null && !userKey.equals(str(req, "UserKey"))) {
            return "100";
        }
        if (!("E001".equals(event) || "E002".equals(event) || longEvents && ("E029".equals(event) || "E030".equals(event)))) {
            return "200";
        }
        String date = str(req, "ExamDate");
        return date == null || !date.matches("\\d{8}(AM|PM|MM)") ? "301" : null;
    }

    static List<RosterStudent> examinees(PlatformServer server, String event) {
        Boolean boy = boyEvent(event);
        List<RosterStudent> list = new ArrayList<>();
        for (RosterStudent s : server.getRoster()) {
            if (boy == null || boy == s.isBoy()) {
                list.add(s);
            }
        }
        return list;
    }

    /** 中考: form field sportsexam [HARequest] to /GetExamineeList; scores [HAUser] to /ScoreSubmit. */
    static final class ZhongKao extends Platform {
        ZhongKao() {
            super("zk", "中考");
        }

        @Override
        String answer(Req r) {
            if (r.path.equals("/GetExamineeList")) {
                JsonElement e = r.jsonOrParam("sportsexam");
                if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
                    return envelope(false, "000", null, null);
                }
                JsonObject req = e.getAsJsonArray().get(0).getAsJsonObject();
                String err = sessionError(req, ZK_USER_KEY, false);
                if (err != null) {
                    return envelope(false, err, null, null);
                }
                List<RosterStudent> list = examinees(server, str(req, "ExamEvent"));
                JsonArray students = new JsonArray();
                for (int i = 0; i < list.size(); i++) {
                    RosterStudent s = list.get(i);
                    students.add(obj("SN", String.valueOf(i + 1), "All", String.valueOf(list.size()), "SchoolName", s.school,
                            "Grade", s.grade, "ClassNo", String.valueOf(s.classNumber()), "Name", s.name, "IDNumber", s.stuNum,
                            "Sex", s.sexText(), "GroupCode", s.xueji, "GroupNo", s.group, "GroupIndex", s.groupIndex));
                }
                return envelope(true, "", "students", students);
            }
            if (!r.path.equals("/ScoreSubmit")) {
                return null;
            }
            JsonArray items = scoreArray(r);
            if (items == null || items.size() == 0) {
                return envelope(false, "000", null, null);
            }
            for (JsonElement e : items) {
                if (!ZK_USER_KEY.equals(str(e.getAsJsonObject(), "UserKey"))) {
                    return envelope(false, "100", null, null);
                }
            }
            List<Upload> batch = records(this, items, "IDNumber", "Score", "ExamEvent");
            boolean ok = PlatformServer.allAccepted(batch);
            String data = "";
            for (Upload u : batch) {
                if (!u.accepted) {
                    data = code(u);
                    break;
                }
            }
            return envelope(ok, data, "response", flags(batch));
        }

        /** The score list: the JSON body, or the first form field holding a JSON array. */
        static JsonArray scoreArray(Req r) {
            if (r.json != null) {
                return r.json.isJsonArray() ? r.json.getAsJsonArray() : null;
            }
            for (String v : r.form.values()) {
                JsonElement e = PlatformServer.parse(v);
                if (e != null && e.isJsonArray()) {
                    return e.getAsJsonArray();
                }
            }
            return null;
        }
    }

    /**
     * 健康快车 and its demo: JSON session request to /exam-layout/GetExamineeList; a JSON array of
     * HuaiAnUser to /exam-layout/ScoreSubmit; JkkcChannelSend to /channel/upload-user-data (its
     * checkSignCode must be the AES of partnerDeviceId that EncryptionUtil makes); monitor commands
     * to /monitor-info/command. Upload replies flag each student Y or N.
     */
    static final class JianKangKuaiChe extends Platform {
        JianKangKuaiChe(String key, String name) {
            super(key, name);
        }

        @Override
        String answer(Req r) throws Exception {
            JsonElement json = r.json;
            if (r.path.equals("/exam-layout/GetExamineeList")) {
                if (json == null || !json.isJsonObject()) {
                    return envelope(false, "000", null, null);
                }
                JsonObject req = json.getAsJsonObject();
                String err = sessionError(req, null, true);
                if (err != null) {
                    return envelope(false, err, null, null);
                }
                List<RosterStudent> list = examinees(server, str(req, "ExamEvent"));
                JsonArray students = new JsonArray();
                for (int i = 0; i < list.size(); i++) {
                    RosterStudent s = list.get(i);
                    students.add(obj("All", String.valueOf(list.size()), "SN", String.valueOf(i + 1), "SchoolName", s.school,
                            "Grade", s.grade, "ClassNo", s.clazz, "GroupCode", s.xueji, "GroupNo", s.group,
                            "GroupIndex", s.groupIndex, "Name", s.name, "IDNumber", s.stuNum, "CardID", s.cardNum,
                            "Sex", s.sexText(), "Photo", s.faceImage,
                            "examDateAlias", s.examDate.isEmpty() ? str(req, "ExamDate") : s.examDate));
                }
                return envelope(true, "", "students", students);
            }
            if (r.path.equals("/exam-layout/ScoreSubmit")) {
                if (json == null || !json.isJsonArray()) {
                    return envelope(false, "000", null, null);
                }
                return envelope(true, "", "response", flags(records(this, json.getAsJsonArray(), "IDNumber", "Score", "ExamEvent")));
            }
            if (r.path.equals("/channel/upload-user-data")) {
                JsonObject send = json == null || !json.isJsonObject() ? null : json.getAsJsonObject();
                if (send == null || !send.has("dataList") || !send.get("dataList").isJsonArray()) {
                    return envelope(false, "000", null, null);
                }
                String partner = str(send, "partnerDeviceId");
                if (partner == null || !encrypt(partner).equals(str(send, "checkSignCode"))) {
                    return envelope(false, "100", null, null);
                }
                JsonArray data = send.getAsJsonArray("dataList");
                return envelope(true, "", "response", flags(records(this, data, "examNumber", "score", "examEvent")));
            }
            if (r.path.equals("/monitor-info/command")) {
                JsonObject cmd = json == null || !json.isJsonObject() ? null : json.getAsJsonObject();
                String command = str(cmd, "command");
                if (cmd == null || !("start".equals(command) || "stop".equals(command))) {
                    return envelope(false, "000", null, null);
                }
                for (String id : String.valueOf(str(cmd, "studentExamNumber")).split(",")) {
                    if (!id.isEmpty() && server.byStuNum(id) == null) {
                        return envelope(false, "400", null, null);
                    }
                }
                return envelope(true, command, null, null);
            }
            return null;
        }

        /** AES/CBC/PKCS5Padding, key md5(password), IV md5(key string), Base64 (EncryptionUtil). */
        static String encrypt(String text) throws Exception {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest(CHANNEL_PASSWORD.getBytes(StandardCharsets.UTF_8));
            byte[] iv = md5.digest(CHANNEL_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * 运动世界: one PhysicalRequestModel per POST; sign = upper-case md5(security_key + token +
     * timestamp + school_no + campus_id + name + gender + json(values)), with the literals "key"
     * and "token"; values [{type 9 boys | 10 girls, value ms}].
     */
    static final class Ydsj extends Platform {
        Ydsj() {
            super("ydsj", "运动世界");
        }

        @Override
        String answer(Req r) {
            if (!r.path.equals("/manufacturerapi/v1/physical/upload")) {
                return null;
            }
            if (r.json == null || !r.json.isJsonObject()) {
                return envelope(false, "000", null, null);
            }
            JsonObject m = r.json.getAsJsonObject();
            String text = str(m, "security_key") + str(m, "token") + str(m, "timestamp") + str(m, "school_no")
                    + str(m, "campus_id") + str(m, "name") + str(m, "gender") + new Gson().toJson(m.get("values"));
            if (!"key".equals(str(m, "security_key")) || !"token".equals(str(m, "token"))
                    || !PlatformServer.md5(text).toUpperCase(Locale.ROOT).equals(str(m, "sign"))) {
                return envelope(false, "100", null, null);
            }
            JsonArray values = m.has("values") && m.get("values").isJsonArray() ? m.getAsJsonArray("values") : new JsonArray();
            if (values.size() == 0) {
                return envelope(false, "000", null, null);
            }
            JsonObject v = values.get(0).getAsJsonObject();
            String type = str(v, "type");
            String score = String.valueOf(PlatformServer.seconds(str(v, "value")) / 1000);
            Upload u = check(str(m, "campus_id"), score, "9".equals(type) ? Boolean.TRUE : "10".equals(type) ? Boolean.FALSE : null, m);
            List<Upload> batch = new ArrayList<>();
            batch.add(u);
            return envelope(u.accepted, code(u), "response", flags(batch));
        }
    }
}
