/*
 * Stand-in for the platforms that answer in the serverNo envelope ({serverNo, serverMsg|serverMSg,
 * serverData}, or the same keys with a capital S): 瑞致和, 武汉慧搏, 南京智体, 广州电信 (float-score
 * records), 成长记忆, 武汉, 无锡, 乐望 and 米修体育 (serverNo is the string "200" there).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.PlatformServer.Platform;
import server.PlatformServer.Req;
import server.PlatformServer.Upload;

import static server.PlatformServer.md5;
import static server.PlatformServer.obj;
import static server.PlatformServer.str;

final class ServerNoPlatforms {
    /** The literal keys of the app code (HuiXueUtil, LeWangUploader, WuXiUploader, NJBYUtil, WHUtil). */
    static final String HUIXUE_KEY = "YOUR_SIGN_KEY";
    static final String LEWANG_SALT = "YOUR_SIGN_SALT";
    static final String WUXI_SIGN = "YOUR_PRIVATE_KEY";
    static final String NJBY_SIGN = "11111111111111111111111111111";
    static final String WH_SECRET = "YOUR_SIGN_SECRET";

    static final int BAD_REQUEST = 10001;
    static final int BAD_SIGN = 10002;
    static final int NOT_FOUND = 10003;
    static final int REFUSED = 400;

    private ServerNoPlatforms() {
    }

    /** {serverNo, serverMsg, serverMSg[, serverData]}; upper gives ServerNo, ServerMsg ... */
    static String envelope(boolean upper, Object code, String msg, JsonElement data) {
        String p = upper ? "Server" : "server";
        JsonObject o = obj(p + "No", code, p + "Msg", msg, p + "MSg", msg);
        if (data != null) {
            o.add(p + "Data", data);
        }
        return o.toString();
    }

    /** A platform of this family: its case, and whether serverNo is sent as a string. */
    abstract static class Family extends Platform {
        final boolean upper;
        final boolean stringCode;

        Family(String key, String name, boolean upper, boolean stringCode) {
            super(key, name);
            this.upper = upper;
            this.stringCode = stringCode;
        }

        String reply(int code, String msg, JsonElement data) {
            return envelope(upper, stringCode ? (Object) String.valueOf(code) : (Object) code, msg, data);
        }

        String ok(JsonElement data) {
            return reply(200, "ok", data);
        }

        /** 200 when every record was accepted, else 400 with the refused ones. */
        String batch(List<Upload> batch) {
            if (batch.isEmpty()) {
                return reply(BAD_REQUEST, "request为空", null);
            }
            return reply(PlatformServer.allAccepted(batch) ? 200 : REFUSED, PlatformServer.summary(batch), null);
        }

        /** Checks request[] records: id and score fields, and the sex of events 9 (boys) and 8 (girls). */
        List<Upload> records(JsonObject send, String idField, String scoreField, boolean sexEvents) {
            List<Upload> batch = new ArrayList<>();
            JsonElement request = send == null ? null : send.get("request");
            if (request != null && request.isJsonArray()) {
                for (JsonElement e : request.getAsJsonArray()) {
                    JsonObject u = e.getAsJsonObject();
                    String event = str(u, "examEvent");
                    Boolean boy = !sexEvents ? null : "9".equals(event) ? Boolean.TRUE : "8".equals(event) ? Boolean.FALSE : null;
                    batch.add(check(str(u, idField), str(u, scoreField), boy, u));
                }
            }
            return batch;
        }

        JsonArray users(List<RosterStudent> list, Shape shape) {
            JsonArray a = new JsonArray();
            for (RosterStudent s : list) {
                a.add(shape.of(s));
            }
            return a;
        }
    }

    interface Shape {
        JsonObject of(RosterStudent s);
    }

    /** HuiXueStudent, BaseUser and RZHUser: id is the card number. */
    static final Shape HUIXUE_STUDENT = new Shape() {
        @Override
        public JsonObject of(RosterStudent s) {
            return obj("id", s.cardNum, "schoolName", s.school, "studentId", s.stuNum, "grade", s.grade,
                    "className", s.clazz, "studentName", s.name, "sex", s.sexText(), "score_1", "", "score_2", "",
                    "schoolId", s.schoolId, "faceImage", s.faceImage);
        }
    };

    /** WuXiUser and LeWangUser: sex 1 boy, 0 girl. */
    static final Shape WUXI_USER = new Shape() {
        @Override
        public JsonObject of(RosterStudent s) {
            return obj("schoolName", s.school, "grade", s.grade, "className", s.clazz, "studentName", s.name,
                    "student_id", s.stuNum, "sex", s.isBoy() ? "1" : "0", "head_image", s.faceImage, "name", s.name);
        }
    };

    /** NJBYUser (WHUser fields plus card, ID card and photo). */
    static final Shape NJBY_USER = new Shape() {
        @Override
        public JsonObject of(RosterStudent s) {
            return obj("student_id", s.stuNum, "studentName", s.name, "schoolName", s.school, "className", s.clazz,
                    "grade", s.grade, "sex", s.sexText(), "cardNo", s.cardNum, "idno", s.idCard, "picPath", s.faceImage);
        }
    };

    /**
     * 瑞致和, 武汉慧搏, 南京智体: form field objJson {deviceNum, sign:"", request}; 广州电信: the same
     * as a JSON body, signed md5("deviceNum=" + deviceNum). Records are BaseFloatScoreUser.
     */
    static final class FloatScore extends Family {
        private final String objField;
        private final String md5Prefix;
        private final boolean serveList;

        FloatScore(String key, String name, boolean serveList, String objField, String md5Prefix) {
            super(key, name, false, false);
            this.serveList = serveList;
            this.objField = objField;
            this.md5Prefix = md5Prefix;
        }

        @Override
        String answer(Req r) {
            boolean upload = r.path.equals("/upStudentGrade");
            if (!upload && !(serveList && r.path.equals("/getStudentList"))) {
                return null;
            }
            JsonElement e = objField == null ? r.json : r.jsonOrParam(objField);
            if (e == null || !e.isJsonObject()) {
                return reply(BAD_REQUEST, "参数错误", null);
            }
            JsonObject send = e.getAsJsonObject();
            String deviceNum = str(send, "deviceNum");
            String sign = md5Prefix == null ? "" : md5(md5Prefix + deviceNum);
            if (deviceNum == null || !sign.equals(str(send, "sign"))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            if (!upload) {
                return ok(users(server.getRoster(), HUIXUE_STUDENT));
            }
            return batch(records(send, "studentId", "score_1", true));
        }
    }

    /**
     * 成长记忆: form fields deviceNum, data {"request":[...]}, sign = md5(Gson of TreeMap{data,
     * deviceNum} + key); the downloads are signed md5(JsonObject{deviceNum[, schoolId|id]} + key).
     */
    static final class HuiXue extends Family {
        HuiXue() {
            super("huixue", "成长记忆", true, false);
        }

        @Override
        String answer(Req r) {
            String deviceNum = r.param("deviceNum");
            String sign = r.param("sign");
            if (r.path.equals("/index/Record/upStudentGrade")) {
                String data = r.param("data");
                TreeMap<String, String> map = new TreeMap<>();
                map.put("deviceNum", deviceNum);
                map.put("data", data);
                if (deviceNum == null || data == null || !md5(new Gson().toJson(map) + HUIXUE_KEY).equals(sign)) {
                    return reply(BAD_SIGN, "签名错误", null);
                }
                JsonElement send = PlatformServer.parse(data);
                return batch(records(send == null || !send.isJsonObject() ? null : send.getAsJsonObject(), "studentId", "score_1", true));
            }
            String extra = r.path.equals("/index/Device/getStudentList") ? "schoolId"
                    : r.path.equals("/index/Device/getStudentInfo") ? "id"
                    : r.path.equals("/index/Device/getSchoolList") ? "" : null;
            if (extra == null) {
                return null;
            }
            JsonObject signed = new JsonObject();
            signed.addProperty("deviceNum", deviceNum);
            if (!extra.isEmpty()) {
                signed.addProperty(extra, r.param(extra));
            }
            if (deviceNum == null || !md5(signed.toString() + HUIXUE_KEY).equals(sign)) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            if (extra.isEmpty()) {
                Map<String, JsonObject> schools = new LinkedHashMap<>();
                for (RosterStudent s : server.getRoster()) {
                    if (!schools.containsKey(s.schoolId)) {
                        schools.put(s.schoolId, obj("id", s.schoolId, "schoolName", s.school));
                    }
                }
                return ok(PlatformServer.array(new ArrayList<>(schools.values())));
            }
            if (extra.equals("schoolId")) {
                List<RosterStudent> list = new ArrayList<>();
                for (RosterStudent s : server.getRoster()) {
                    if (s.schoolId.equals(r.param("schoolId"))) {
                        list.add(s);
                    }
                }
                return ok(users(list, HUIXUE_STUDENT));
            }
            RosterStudent s = server.byCard(r.param("id"));
            return s == null ? reply(NOT_FOUND, "学生不存在", null) : ok(HUIXUE_STUDENT.of(s));
        }
    }

    /**
     * 武汉: JSON WHSend {deviceNum, sign, request:[WHUser]} to /index/Record/upStudentGrade,
     * sign = md5(the JSON without sign + "YOUR_SIGN_SECRET").
     */
    static final class WuHan extends Family {
        WuHan() {
            super("wh", "武汉", true, false);
        }

        @Override
        String answer(Req r) {
            if (!r.path.equals("/index/Record/upStudentGrade")) {
                return null;
            }
            if (r.json == null || !r.json.isJsonObject()) {
                return reply(BAD_REQUEST, "参数错误", null);
            }
            JsonObject send = r.json.getAsJsonObject();
            if (!md5(PlatformServer.withoutSign(r.body) + WH_SECRET).equals(str(send, "sign"))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            return batch(records(send, "student_id", "score_1", false));
        }
    }

    /**
     * 无锡: form field data = WXSend {deviceNum, sign:"YOUR_PRIVATE_KEY", request:[WuXiUser]};
     * GET /by/{num} answers WxBack {code, message, data{id, sex, name, headImage}}.
     */
    static final class WuXi extends Family {
        WuXi() {
            super("wuxi", "无锡", true, false);
        }

        @Override
        String answer(Req r) {
            if (r.path.startsWith("/by/")) {
                RosterStudent s = server.byStuNum(r.path.substring(4));
                if (s == null) {
                    return obj("code", 404, "message", "未找到学生").toString();
                }
                return obj("code", 200, "message", "ok", "data", obj("id", s.stuNum, "sex", s.isBoy() ? "1" : "0",
                        "name", s.name, "headImage", s.faceImage)).toString();
            }
            if (!r.path.equals("/index/Record/upStudentGrade")) {
                return null;
            }
            JsonElement e = r.jsonOrParam("data");
            if (e == null || !e.isJsonObject()) {
                return reply(BAD_REQUEST, "参数错误", null);
            }
            JsonObject send = e.getAsJsonObject();
            if (!WUXI_SIGN.equals(str(send, "sign"))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            // examEvent is always 15 (800米) in the app, whatever the sex, so it is not checked.
            return batch(records(send, "student_id", "score_1", false));
        }
    }

    /**
     * 乐望: JSON bodies. Upload sign = md5(Gson string literal of the body without sign + salt);
     * student info sign = md5(body without sign + salt); list sign = md5({"deviceNum","examEvent":0}
     * + salt), the snapshot LeWangRequest signs.
     */
    static final class LeWang extends Family {
        LeWang() {
            super("lewang", "乐望", true, false);
        }

        @Override
        String answer(Req r) {
            boolean upload = r.path.equals("/api/Device/upStudentGrade");
            boolean list = r.path.equals("/api/Device/getStudentList");
            if (!upload && !list && !r.path.equals("/api/Device/getStudentInfo")) {
                return null;
            }
            if (r.json == null || !r.json.isJsonObject()) {
                return reply(BAD_REQUEST, "参数错误", null);
            }
            JsonObject send = r.json.getAsJsonObject();
            Gson gson = new Gson();
            String signed = upload ? gson.toJson(PlatformServer.withoutSign(r.body))
                    : list ? "{\"deviceNum\":" + gson.toJson(str(send, "deviceNum")) + ",\"examEvent\":0}"
                    : PlatformServer.withoutSign(r.body);
            if (!md5(signed + LEWANG_SALT).equals(str(send, "sign"))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            if (upload) {
                // examEvent is the fixed 15 of WuXiUser, so it is not checked against the sex.
                return batch(records(send, "student_id", "score_1", false));
            }
            if (list) {
                String school = str(send, "schoolCode");
                List<RosterStudent> found = new ArrayList<>();
                for (RosterStudent s : server.getRoster()) {
                    if (school == null || school.isEmpty() || school.equals(s.schoolId)) {
                        found.add(s);
                    }
                }
                return ok(users(found, WUXI_USER));
            }
            RosterStudent s = server.byCard(str(send, "studentId"));
            return s == null ? reply(NOT_FOUND, "学生不存在", null) : ok(WUXI_USER.of(s));
        }
    }

    /**
     * 米修体育: JSON NJBYSend {deviceNum, sign, request:[NJBYUser], schoolId}, sign the 29 ones of
     * NJBYUtil.post or md5("deviceNum=" + deviceNum) of postSync; GET look-ups by card or number.
     * serverNo is a string.
     */
    static final class Njby extends Family {
        Njby() {
            super("njby", "米修体育", false, true);
        }

        @Override
        String answer(Req r) {
            String prefix = "/eduTest/index/Device/";
            if (r.path.equals(prefix + "getStudentInfoByCardNum") || r.path.equals(prefix + "getStudentInfo")) {
                boolean byCard = r.path.endsWith("ByCardNum");
                String sign = r.param("sign");
                // The card look-up leaves its sign empty (three %s for four values in NJBYRfid).
                if (!(NJBY_SIGN.equals(sign) || byCard && "".equals(sign))) {
                    return reply(BAD_SIGN, "签名错误", null);
                }
                String id = r.param("studentId");
                RosterStudent s = byCard ? server.byCard(id) : server.byStuNum(id);
                return s == null ? reply(NOT_FOUND, "学生不存在", null) : ok(NJBY_USER.of(s));
            }
            if (!r.path.equals("/eduTest/index/Record/upStudentGrade")) {
                return null;
            }
            if (r.json == null || !r.json.isJsonObject()) {
                return reply(BAD_REQUEST, "参数错误", null);
            }
            JsonObject send = r.json.getAsJsonObject();
            String sign = str(send, "sign");
            if (!(NJBY_SIGN.equals(sign) || md5("deviceNum=" + str(send, "deviceNum")).equals(sign))) {
                return reply(BAD_SIGN, "签名错误", null);
            }
            return batch(records(send, "student_id", "score_1", false));
        }
    }
}
