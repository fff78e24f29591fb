/*
 * Stand-in for the platforms with an envelope of their own: 台州联通 {code, msg, data|rows},
 * 中教科昊 {Result, Message, Data} and {errcode, errmsg, total}, 怡动数字体育 {errorNo, errorMsg,
 * data} over DES, 武汉乐跑 {code, msg, data{data}}, 菁菁达人 {code "2", msg, data} and 上海璨高
 * {code 0, msg, data}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import server.PlatformServer.Platform;
import server.PlatformServer.Req;
import server.PlatformServer.Upload;

import static server.PlatformServer.md5;
import static server.PlatformServer.obj;
import static server.PlatformServer.str;

/**
 * Each nested Platform maps a request path to a JSON reply string, or to null when the path is not
 * its own. Look-ups use the server's roster, and check or refuse judges uploaded scores.
 * schoolNumbers keeps a numeric id of up to nine digits as it is; any other id becomes 100000 plus
 * the count of schools seen before it, so schools "12", "A", "B" give 12, 100001, 100002. TaiZhou
 * keeps its tokens and their expiry in memory. ZhongJiaoKeHao accepts a token for the current or
 * the previous hour. YiDong remembers, per device, which student numbers syncReturn confirmed, so
 * syncTotal and syncList shrink after each confirmation.
 */
final class OwnPlatforms {
    /** The literals of TaiZhouUnicomSyncUtils, ZhongJiaoKeHaoSyncUtils and the 怡动数字体育 classes. */
    static final String TZ_USER = "admin";
    static final String TZ_PASSWORD = "YOUR_PASSWORD";
    static final String ZJKH_SECRET = "YOUR_CLIENT_SECRET";
    static final String ZJKH_CLIENT_ID = "YOUR_CLIENT_ID";
    static final String YDD_DES_KEY = "YOUR_DES_KEY";
    static final String YDD_APP_ID = "YOUR_APP_ID";
    static final String YDD_APP_KEY = "YOUR_APP_KEY";

    private OwnPlatforms() {
    }

    /** School ids as numbers: a numeric schoolId as it is, others numbered in roster order. */
    static Map<String, Integer> schoolNumbers(List<RosterStudent> roster) {
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (RosterStudent s : roster) {
            if (!ids.containsKey(s.schoolId)) {
                ids.put(s.schoolId, s.schoolId.matches("\\d{1,9}") ? Integer.parseInt(s.schoolId) : 100000 + ids.size());
            }
        }
        return ids;
    }

    static List<RosterStudent> ofSchool(List<RosterStudent> roster, int schoolNumber) {
        Map<String, Integer> ids = schoolNumbers(roster);
        List<RosterStudent> list = new ArrayList<>();
        for (RosterStudent s : roster) {
            if (ids.get(s.schoolId) == schoolNumber) {
                list.add(s);
            }
        }
        return list;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 台州联通: form fields; /vision/login {name, passwd} gives a token that every other request
     * carries (form field, or ?token= on /vision/uploadScore). Schools, classes (grouped by grade)
     * and students are numbered from the roster; student ids are the numeric student numbers.
     */
    static final class TaiZhou extends Platform {
        static final int EXPIRE_SECONDS = 7200;
        private final Map<String, Long> tokens = new ConcurrentHashMap<>();

        TaiZhou() {
            super("tz", "台州联通");
        }

        static String reply(int code, String msg, String name, JsonElement value) {
            JsonObject o = obj("code", code, "msg", msg);
            if (name != null) {
                o.add(name, value);
            }
            return o.toString();
        }

        static String rows(JsonArray rows) {
            JsonObject o = obj("code", 0, "msg", "ok", "total", rows.size(), "map", new JsonObject());
            o.add("rows", rows);
            return o.toString();
        }

        @Override
        String answer(Req r) {
            if (r.path.equals("/vision/login")) {
                if (!TZ_USER.equals(r.param("name")) || !TZ_PASSWORD.equals(r.param("passwd"))) {
                    return reply(1, "用户名或密码错误", null, null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, System.currentTimeMillis() + EXPIRE_SECONDS * 1000L);
                return reply(0, "ok", "data", obj("token", token, "expire", EXPIRE_SECONDS, "userName", TZ_USER,
                        "userId", 1, "roleId", "1"));
            }
            if (!r.path.startsWith("/vision/")) {
                return null;
            }
            Long expiry = r.param("token") == null ? null : tokens.get(r.param("token"));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                return reply(401, "token失效", null, null);
            }
            List<RosterStudent> roster = server.getRoster();
            if (r.path.equals("/vision/getSchools")) {
                JsonArray rows = new JsonArray();
                Map<String, Integer> ids = schoolNumbers(roster);
                Set<String> seen = new HashSet<>();
                for (RosterStudent s : roster) {
                    if (seen.add(s.schoolId)) {
                        rows.add(obj("id", ids.get(s.schoolId), "name", s.school));
                    }
                }
                return rows(rows);
            }
            if (r.path.equals("/vision/getClasses")) {
                Map<String, JsonObject> grades = new LinkedHashMap<>();
                List<String> classes = classKeys(roster);
                Set<String> seen = new HashSet<>();
                for (RosterStudent s : ofSchool(roster, toInt(r.param("schoolId")))) {
                    if (!seen.add(classKey(s))) {
                        continue;
                    }
                    JsonObject row = grades.get(s.grade);
                    if (row == null) {
                        row = obj("grade", gradeNumber(s, grades.size()), "gradeName", s.grade, "classList", new JsonArray());
                        grades.put(s.grade, row);
                    }
                    row.getAsJsonArray("classList").add(obj("id", classes.indexOf(classKey(s)) + 1, "name", s.clazz,
                            "grade", row.get("grade"), "gradeName", s.grade));
                }
                return rows(PlatformServer.array(new ArrayList<>(grades.values())));
            }
            if (r.path.equals("/vision/getStudentDetailList")) {
                List<String> classes = classKeys(roster);
                JsonArray detail = new JsonArray();
                for (RosterStudent s : roster) {
                    if (classes.indexOf(classKey(s)) + 1 == toInt(r.param("classId")) && toInt(s.stuNum) >= 0) {
                        detail.add(obj("id", toInt(s.stuNum), "name", s.name, "gender", s.isBoy() ? 1 : 2, "region", s.xueji));
                    }
                }
                JsonArray rows = new JsonArray();
                rows.add(obj("detailList", detail));
                return rows(rows);
            }
            if (r.path.equals("/vision/uploadScore")) {
                String item = r.param("itemId");
                Upload u = "10".equals(item) ? check(r.param("studentId"), r.param("score"), null, PlatformServer.GSON.toJsonTree(r.form))
                        : refuse(r.param("studentId"), r.param("score"), PlatformServer.GSON.toJsonTree(r.form), "筛查项目错误");
                return u.accepted ? reply(0, "ok", null, null) : reply(1, u.reason, null, null);
            }
            return null;
        }

        static String classKey(RosterStudent s) {
            return s.schoolId + "/" + s.grade + "/" + s.clazz;
        }

        static List<String> classKeys(List<RosterStudent> roster) {
            List<String> keys = new ArrayList<>();
            for (RosterStudent s : roster) {
                if (!keys.contains(classKey(s))) {
                    keys.add(classKey(s));
                }
            }
            return keys;
        }

        static int gradeNumber(RosterStudent s, int index) {
            return s.gradeNumber() > 0 ? s.gradeNumber() : index + 1;
        }
    }

    /**
     * 中教科昊: every request has ?token=md5("YOUR_CLIENT_SECRET" + yyyyMMddHH)&clientId (and
     * authorizeType=1 on the downloads). Schools and students of a school from the roster; score
     * uploads ({data: [{stuCode, stuData:[{code 130004 boys | 130005 girls, result}]}]}) also come
     * on the fixed upload host; card look-up: person id = roster position + 1.
     */
    static final class ZhongJiaoKeHao extends Platform {
        ZhongJiaoKeHao() {
            super("zjkh", "中教科昊");
        }

        static String reply(String result, String message, JsonElement data) {
            JsonObject o = obj("Result", result, "Message", message);
            if (data != null) {
                o.add("Data", data);
            }
            return o.toString();
        }

        static boolean tokenOk(String token) {
            SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
            long now = System.currentTimeMillis();
            return token != null && (token.equals(md5(ZJKH_SECRET + hour.format(new Date(now))))
                    || token.equals(md5(ZJKH_SECRET + hour.format(new Date(now - 3600 * 1000L)))));
        }

        @Override
        String answer(Req r) {
            boolean upload = r.path.equals("/api/APIPhysical/SendStuPhysicalResult");
            if (!r.path.startsWith("/api/")) {
                return null;
            }
            boolean authorized = tokenOk(r.param("token")) && ZJKH_CLIENT_ID.equals(r.param("clientId"))
                    && (upload || "1".equals(r.param("authorizeType")));
            if (upload) {
                return authorized ? upload(r) : obj("errcode", "100001", "errmsg", "token无效", "total", 0).toString();
            }
            if (!authorized) {
                return reply("100001", "token无效", null);
            }
            List<RosterStudent> roster = server.getRoster();
            Map<String, Integer> schoolIds = schoolNumbers(roster);
            if (r.path.equals("/api/APISchool/GetAllSchools")) {
                JsonArray data = new JsonArray();
                Set<String> seen = new HashSet<>();
                for (RosterStudent s : roster) {
                    if (seen.add(s.schoolId)) {
                        data.add(obj("SchoolId", schoolIds.get(s.schoolId), "SchoolCode", s.schoolId, "SchoolName", s.school,
                                "RegionCode", s.xueji, "Sections", new JsonArray()));
                    }
                }
                return reply("000000", "ok", data);
            }
            if (r.path.equals("/api/APIStudent/GetStudentsBySchoolId")) {
                JsonArray data = new JsonArray();
                for (RosterStudent s : ofSchool(roster, toInt(r.param("schoolId")))) {
                    data.add(obj("Id", String.valueOf(roster.indexOf(s) + 1), "Code", s.stuNum, "RealName", s.name,
                            "Sex", s.sexText(), "SchoolId", schoolIds.get(s.schoolId), "SchoolCode", s.schoolId,
                            "SchoolName", s.school, "RegionCode", s.xueji, "ClassName", s.clazz, "GradeName", s.grade,
                            "Card", s.cardNum, "SmallHeaderImgPath", s.faceImage));
                }
                return reply("000000", "ok", data);
            }
            if (r.path.equals("/api/APIUCQE/GetStuIdByDeviceNo")) {
                RosterStudent s = server.byCard(r.param("cardNo"));
                return reply("000000", "ok", obj("DataCount", s == null ? 0 : roster.indexOf(s) + 1));
            }
            if (r.path.equals("/api/APIPerson/GetPersonById")) {
                int index = toInt(r.param("uId")) - 1;
                if (index < 0 || index >= roster.size()) {
                    return reply("100003", "人员不存在", null);
                }
                return reply("000000", "ok", obj("LoginName", roster.get(index).stuNum));
            }
            return null;
        }

        private String upload(Req r) {
            JsonElement data = r.jsonOrParam("data");
            if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
                return obj("errcode", "100002", "errmsg", "data为空", "total", 0).toString();
            }
            List<Upload> batch = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject stu = e.getAsJsonObject();
                JsonArray items = stu.has("stuData") ? stu.getAsJsonArray("stuData") : new JsonArray();
                if (items.size() == 0) {
                    batch.add(refuse(str(stu, "stuCode"), null, stu, "成绩为空"));
                }
                for (JsonElement i : items) {
                    String code = str(i.getAsJsonObject(), "code");
                    Boolean boy = "130004".equals(code) ? Boolean.TRUE : "130005".equals(code) ? Boolean.FALSE : null;
                    batch.add(boy == null ? refuse(str(stu, "stuCode"), str(i.getAsJsonObject(), "result"), stu, "项目代码错误")
                            : check(str(stu, "stuCode"), str(i.getAsJsonObject(), "result"), boy, stu));
                }
            }
            int total = 0;
            for (Upload u : batch) {
                total += u.accepted ? 1 : 0;
            }
            boolean ok = PlatformServer.allAccepted(batch);
            return obj("errcode", ok ? "000000" : "100003", "errmsg", PlatformServer.summary(batch), "total", total).toString();
        }
    }

    /**
     * 怡动数字体育: Machine.url is a template, "{$}" replaced by the method. Each body is
     * {"data": Base64(DES/ECB/PKCS5 of the request JSON, key "YOUR_DES_KEY")}, with the app's
     * appid and appkey inside. The exam list is this platform's own table; syncTotal and syncList
     * count the students of the school not yet confirmed by syncReturn from that device.
     */
    static final class YiDong extends Platform {
        static final String[][] EXAMS = {{"1", "E001", "1000米跑"}, {"2", "E002", "800米跑"}, {"3", "E029", "3000米跑"},
                {"4", "E030", "5000米跑"}, {"5", "E032", "400米跑"}, {"6", "E041", "1500米跑"}};
        /** deviceNum -> item ids confirmed by syncReturn. */
        private final Map<String, Set<String>> returned = new ConcurrentHashMap<>();

        YiDong() {
            super("ydd", "怡动数字体育");
        }

        @Override
        String machineUrl(String base) {
            return base + "/{$}";
        }

        static String reply(String errorNo, String msg, JsonElement data) {
            JsonObject o = obj("errorNo", errorNo, "errorMsg", msg);
            if (data != null) {
                o.add("data", data);
            }
            return o.toString();
        }

        static String decrypt(String base64) throws Exception {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(YDD_DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        }

        @Override
        String answer(Req r) {
            String method = r.path.substring(1);
            if (method.equals("examList")) {
                JsonArray data = new JsonArray();
                for (String[] e : EXAMS) {
                    data.add(obj("id", e[0], "examNo", e[1], "examName", e[2]));
                }
                return reply("0", "ok", data);
            }
            if (!method.matches("pushStudentScore|syncTotal|syncList|getStudentList|syncReturn")) {
                return null;
            }
            JsonObject req;
            try {
                String data = str(r.json == null ? null : r.json.getAsJsonObject(), "data");
                req = PlatformServer.parse(decrypt(data)).getAsJsonObject();
            } catch (Exception e) {
                return reply("9999", "data解密失败", null);
            }
            if (!YDD_APP_ID.equals(str(req, "appid"))) {
                return reply("1000", "供应商不存在", null);
            }
            if (!YDD_APP_KEY.equals(str(req, "appkey"))) {
                return reply("1001", "AppKey错误", null);
            }
            String device = String.valueOf(str(req, "deviceNum"));
            if (method.equals("pushStudentScore")) {
                return push(req);
            }
            if (method.equals("getStudentList")) {
                JsonArray data = new JsonArray();
                JsonElement ids = req.get("ids");
                for (JsonElement id : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
                    RosterStudent s = server.byStuNum(id.getAsString());
                    if (s != null) {
                        data.add(obj("id", s.stuNum, "studentId", s.stuNum, "studentName", s.name, "sex", s.sexText(),
                                "grade", s.grade, "className", s.clazz, "schoolName", s.school, "cardId", s.cardNum,
                                "faceImage", s.faceImage));
                    }
                }
                return reply("0", "ok", data);
            }
            if (method.equals("syncReturn")) {
                JsonElement ids = req.get("ids");
                if (ids == null || !ids.isJsonArray()) {
                    return reply("0003", "更新同步状态失败", null);
                }
                Set<String> set = confirmed(device);
                for (JsonElement id : ids.getAsJsonArray()) {
                    set.add(id.getAsString());
                }
                return reply("0", "ok", null);
            }
            String school = str(req, "schoolId");
            if (school == null || school.isEmpty()) {
                return reply("0001", "学校ID未设置", null);
            }
            List<RosterStudent> pending = new ArrayList<>();
            boolean known = false;
            for (RosterStudent s : server.getRoster()) {
                if (s.schoolId.equals(school)) {
                    known = true;
                    if (!confirmed(device).contains(s.stuNum)) {
                        pending.add(s);
                    }
                }
            }
            if (!known) {
                return reply("0002", "学校不存在", null);
            }
            if (method.equals("syncTotal")) {
                return reply("0", "ok", obj("total", String.valueOf(pending.size())));
            }
            JsonArray data = new JsonArray();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (RosterStudent s : pending) {
                data.add(obj("id", String.valueOf(server.getRoster().indexOf(s) + 1), "active_type", "1",
                        "item_id", s.stuNum, "data_type", "student", "activetime", now));
            }
            return reply("0", "ok", data);
        }

        private Set<String> confirmed(String device) {
            Set<String> set = returned.get(device);
            if (set == null) {
                set = ConcurrentHashMap.newKeySet();
                returned.put(device, set);
            }
            return set;
        }

        /** scores: [YiDongDigitalUser]; the exam must be one of EXAMS, 1000米 boys, 800米 girls. */
        private String push(JsonObject req) {
            JsonElement scores = req.get("scores");
            if (scores == null || !scores.isJsonArray() || scores.getAsJsonArray().size() == 0) {
                return reply("0004", "成绩为空", null);
            }
            List<Upload> batch = new ArrayList<>();
            for (JsonElement e : scores.getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                String[] exam = null;
                for (String[] x : EXAMS) {
                    if (x[0].equals(str(u, "examId")) && x[1].equals(str(u, "examNo"))) {
                        exam = x;
                    }
                }
                Boolean boy = exam == null ? null : exam[2].equals("1000米跑") ? Boolean.TRUE : exam[2].equals("800米跑") ? Boolean.FALSE : null;
                batch.add(exam == null ? refuse(str(u, "studentId"), str(u, "score"), u, "考试项目不存在")
                        : check(str(u, "studentId"), str(u, "score"), boy, u));
            }
            return PlatformServer.allAccepted(batch) ? reply("0", PlatformServer.summary(batch), null)
                    : reply("0004", PlatformServer.summary(batch), null);
        }
    }

    /**
     * 武汉乐跑: url-encoded form version, deviceNum, deviceType, token = md5(md5(deviceNum)),
     * timestamp, is_live, data = [UploadBody], sign = md5(key+value of the other fields sorted by
     * key + md5(deviceNum)). The reply tags each id 1 (accepted) or 0.
     */
    static final class LePao extends Platform {
        LePao() {
            super("lepao", "武汉乐跑");
        }

        @Override
        String answer(Req r) {
            if (!r.path.equals("/bdlp_api_fitness_test/public/index.php/index/record/liveUp")) {
                return null;
            }
            String device = r.form.get("deviceNum");
            TreeMap<String, String> sorted = new TreeMap<>(r.form);
            sorted.remove("sign");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                text.append(e.getKey()).append(e.getValue());
            }
            if (device == null || !md5(md5(device)).equals(r.form.get("token"))
                    || !md5(text + md5(device)).equals(r.form.get("sign"))) {
                return obj("code", 401, "msg", "签名错误").toString();
            }
            JsonElement data = PlatformServer.parse(r.form.get("data"));
            if (data == null || !data.isJsonArray()) {
                return obj("code", 400, "msg", "data为空").toString();
            }
            JsonArray infos = new JsonArray();
            for (Upload u : SuccessPlatforms.records(this, data.getAsJsonArray(), "id", "score", "examEvent")) {
                infos.add(obj("id", u.stuNum, "tag", u.accepted ? 1 : 0));
            }
            return obj("code", 200, "msg", "ok", "data", obj("data", infos)).toString();
        }
    }

    /**
     * 菁菁达人: Machine.url holds two addresses, "lookup;upload". The look-up is a POST with
     * ?stuno= or ?card= and &mac=; the upload a JSON array of {stuno, card, project, score, time,
     * mac} (HYUtil). Code "2" is success; a reply never holds an empty array.
     */
    static final class Hy extends Platform {
        Hy() {
            super("hy", "菁菁达人");
        }

        @Override
        String machineUrl(String base) {
            return base + "/student;" + base + "/upload?testid=";
        }

        @Override
        String answer(Req r) {
            if (r.path.equals("/student")) {
                String stuno = r.query.get("stuno");
                RosterStudent s = stuno != null ? server.byStuNum(stuno) : server.byCard(r.query.get("card"));
                if (r.query.get("mac") == null) {
                    return obj("code", "0", "msg", "缺少设备号").toString();
                }
                if (s == null) {
                    return obj("code", "1", "msg", "未找到学生").toString();
                }
                return obj("code", "2", "msg", "ok", "data", obj("stuno", s.stuNum, "card", s.cardNum, "name", s.name,
                        "sex", s.sexText(), "tag", s.xueji, "age", String.valueOf(s.gradeNumber()))).toString();
            }
            if (!r.path.equals("/upload")) {
                return null;
            }
            if (r.json == null || !r.json.isJsonArray() || r.json.getAsJsonArray().size() == 0) {
                return obj("code", "0", "msg", "没有成绩").toString();
            }
            List<Upload> batch = SuccessPlatforms.records(this, r.json.getAsJsonArray(), "stuno", "score", null);
            return obj("code", PlatformServer.allAccepted(batch) ? "2" : "1", "msg", PlatformServer.summary(batch)).toString();
        }
    }

    /**
     * 上海璨高: JSON {number, device, score} to /index.php/Api/Epm/upload; JSON {device, number}
     * (a card) to /index.php/Api/Index/cardinfo. code 0 is success.
     */
    static final class CanGao extends Platform {
        CanGao() {
            super("cg", "上海\u74a8高");
        }

        @Override
        String answer(Req r) {
            boolean upload = r.path.equals("/index.php/Api/Epm/upload");
            if (!upload && !r.path.equals("/index.php/Api/Index/cardinfo")) {
                return null;
            }
            JsonObject o = r.json == null || !r.json.isJsonObject() ? null : r.json.getAsJsonObject();
            if (o == null || str(o, "device") == null) {
                return obj("code", 1, "msg", "参数错误").toString();
            }
            if (upload) {
                Upload u = check(str(o, "number"), str(o, "score"), null, o);
                return obj("code", u.accepted ? 0 : 1, "msg", u.accepted ? "ok" : u.reason).toString();
            }
            RosterStudent s = server.byCard(str(o, "number"));
            if (s == null) {
                return obj("code", 1, "msg", "未找到学生").toString();
            }
            return obj("code", 0, "msg", "ok", "data", obj("name", s.name, "gender", s.sexText(), "number", s.stuNum)).toString();
        }
    }
}
