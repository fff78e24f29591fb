/*
 * Builds in-memory lookup tables of scoring standards from the database and uses them to turn a
 * middle-distance run time into a level and a score on a Student. loadAutoScore either clears both
 * maps or refills them, depending on Machine's scoreType. autoStandardEvaluation only reads the
 * maps, so it finds nothing before a load has run or after clearCache. Both maps are static and
 * shared by every caller, and they are keyed by grade_sex_project strings built from the entity
 * fields. The remaining methods are decimal arithmetic helpers that go through BigDecimal built
 * from each double's string form.
 */
package zcp.hh.com.androidzcp.util;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.StandardAwardedMarks;
import zcp.hh.com.androidzcp.entity.StandardForEvaluation;
import zcp.hh.com.androidzcp.entity.Student;

/**
 * Des: 专门用于测试标准的计算 - 考生得分等
 */
public final class MyScoreUtils {

    /**
     * 加分表与考核表，键的格式:年级_性别_项目名
     */
    private static HashMap<String, List<StandardAwardedMarks>> idsStandardAwardedMarksMap = new HashMap<>();
    /**
     * Evaluation lists are keyed by gradeId, while the bonus map above is keyed by gradeLevel;
     * autoStandardEvaluation builds the bonus key by dropping the second character of the grade
     * part.
     */
    private static HashMap<String, List<StandardForEvaluation>> idsStandardForEvaluationMap = new HashMap<>();

    private MyScoreUtils() {
    }

    /***
     * 加载成绩表格
     */
    public static void loadAutoScore() {
        // Any scoreType other than 0 or 1 leaves both maps as they were.
        switch (Machine.getInstance().scoreType) {
            case 0: // 不计算得分
                clearCache();
                break;
            case 1: // 加载标准得分
                loadStandardAutoScore();
                break;
        }
    }

    /**
     * 加载标准得分
     */
    private static void loadStandardAutoScore() {
        try {
            // ------------------ 考核表 -----------------------------------------
            idsStandardForEvaluationMap.clear();
            // Rows are later added only under keys present in this set, so an evaluation row whose
            // gradeId_sexId_projectName is not among the returned keys is dropped at the null
            // check below.
            String idSFESql = "select GradeId,SexId,ProjectName from standardForEvaluation group by SexId,GradeId,ProjectName order by GradeId;";
            //获取对应表的键，存入到集合中处理
            Set<String> standardForEvaluationIdSet = DbUtil.getSetColumnsBySql(idSFESql);
            // 查找所有考核表
            List<StandardForEvaluation> standardForEvaluationList;
            standardForEvaluationList = DbUtil.db.selector(StandardForEvaluation.class).findAll();
            // A null result returns with the evaluation map already cleared and the bonus map
            // still holding whatever the previous load left in it.
            if (standardForEvaluationList == null) {
                return;
            }

            for (String id : standardForEvaluationIdSet) {
                //把键初始化为空的列表，键的格式:年级_性别_项目名
                idsStandardForEvaluationMap.put(id, new ArrayList<StandardForEvaluation>());
            }
            for (int index = 0; index < standardForEvaluationList.size(); index++) {
                //处理所有查到的数据
                StandardForEvaluation standard = standardForEvaluationList.get(index);
                //将临界值转成有小数点的，详情见函数
                standard.setFloatCriticalValue();
                //将数据以年级_性别_项目名作为key，添加到map中对应的List中
                String id = standard.gradeId.concat("_").concat(standard.sexId).concat("_").concat(standard.getProjectName());
                if (idsStandardForEvaluationMap.get(id) != null)
                    idsStandardForEvaluationMap.get(id).add(standard);
            }
            for (String id : idsStandardForEvaluationMap.keySet()) {
                // Sorting uses the entity's own ordering, and autoStandardEvaluation walks each
                // list from its last index down, so that ordering decides which critical value is
                // tried first.
                Collections.sort(idsStandardForEvaluationMap.get(id));
            }

            // ------------------ 加分表 -----------------------------------------
            // 加分表作用于考核表
            idsStandardAwardedMarksMap.clear();
            String idSAWSql = "select GradeLevel,SexId,ProjectName from StandardAwardedMarks group by GradeLevel,ProjectName,SexId,Value order by GradeLevel ;";
            Set<String> standardAwardedMarksIdSet = DbUtil.getSetColumnsBySql(idSAWSql);

            // 查找所有加分表
            List<StandardAwardedMarks> standardAwardedMarksList;
            standardAwardedMarksList = DbUtil.db.selector(StandardAwardedMarks.class).findAll();

            for (String id : standardAwardedMarksIdSet) {
                idsStandardAwardedMarksMap.put(id, new ArrayList<StandardAwardedMarks>());
            }
            for (int i = 0; i < standardAwardedMarksList.size(); i++) {
                StandardAwardedMarks standardAwardedMarks = standardAwardedMarksList.get(i);
                standardAwardedMarks.setFloatValue();
                String id = standardAwardedMarks.gradeLevel.concat("_").concat(standardAwardedMarks.sexId).concat("_").concat(standardAwardedMarks.getProjectName());
                // Bonus rows are keyed by gradeLevel instead of gradeId, matching the shortened
                // key that autoStandardEvaluation builds.
                idsStandardAwardedMarksMap.get(id).add(standardAwardedMarks);
            }

            for (String id : idsStandardAwardedMarksMap.keySet()) {
                Collections.sort(idsStandardAwardedMarksMap.get(id));
            }
        } catch (Exception e) {
            // A failure is only printed, so the maps can be left partly filled, and scoring then
            // finds fewer tables or none.
            e.printStackTrace();
        }
    }

    /**
     * 清除所有计算成绩相关的内存数据
     */
    public static void clearCache() {
        //将map清空
        idsStandardAwardedMarksMap.clear();
        idsStandardForEvaluationMap.clear();
    }

    /**
     * 中长跑考核得分，成绩优于考核表时按加分表加分
     */
    public static void autoStandardEvaluation(Student student) {
        if (student == null) {
            return;
        }
        try {
            // Missing gradeId and sexId are derived from the grade and sex text and written back
            // onto the student, so the caller sees them filled even when scoring stops early.
            if (TextUtils.isEmpty(student.gradeId)) {
                student.gradeId = StudentUtils.getGradeId(student.grade);
            }
            if (TextUtils.isEmpty(student.sexId)) {
                student.sexId = StudentUtils.getSexId(student.sex);
            }
            //只对符合范围的年级和性别计分
            if (!student.gradeId.matches("[2-4][1-3]|44") || !student.sexId.matches("1|2")) {
                // Only grade ids whose first digit is 2 to 4 and second digit is 1 to 3, plus 44,
                // together with sex ids 1 or 2, reach scoring; for example 32 passes and 34
                // returns here.
                return;
            }

            // An empty result or the all-zero time means there is nothing to score.
            if (TextUtils.isEmpty(student.result) || student.result.equals("00:00.00")) {
                return;
            }
            //用分钟秒钟的正则表达式找到成绩中的分钟和秒 00:00
            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.result);
            // group(1) and group(2) of this matcher are read below as minutes and seconds.
            if (!matcher.find()) {
                XLog.i("can not score, stuNum:" + student.stuNum + ",res:" + student.result);
                return;
            }

            String id;
            //男生查1000米跑，女生查800米跑
            if (student.isBoy()) {
                id = String.format("%s_%s_%s", student.gradeId, "1", "1000米跑");
            } else {
                id = String.format("%s_%s_%s", student.gradeId, "2", "800米跑");
            }
            //从map中得到id对应的那些标准评估表
            List<StandardForEvaluation> list = idsStandardForEvaluationMap.get(id);
            if (list == null || list.size() == 0) {
                return;
            }

            // Sorting again works in place on the cached list, so it also reorders the shared map
            // entry.
            Collections.sort(list);
            //仅中长跑类项目按时间查表计分
            switch (Machine.getInstance().proName) {
                // Any other project name leaves resultScore and scoreLevel untouched.
                case "中长跑":
                case "1000米跑":
                case "800米跑":
                    // If the matcher yields minutes 3 and seconds 45.2, testScore becomes 3 * 60 +
                    // 45.2 = 225.2 seconds.
                    String min = matcher.group(1);
                    String sec = matcher.group(2);
                    //换算为秒
                    float testScore = Integer.parseInt(min) * 60 + Float.parseFloat(sec);
                    //从大到小遍历考核表list
                    for (int m = list.size() - 1; m >= 0; m--) {
                        StandardForEvaluation evaluation = list.get(m);
                        // Starting at the last index, the first entry whose critical value is at
                        // or below the time wins; with critical values visited as 240, 220 and 200
                        // and a time of 225.2, the entry with 220 gives the level and score.
                        float tempValue = testScore - evaluation.floatCriticalValue;
                        //如果大于等于临界值，那么获得相应的评级和得分
                        if (tempValue >= 0) {
                            student.scoreLevel = evaluation.level;
                            student.resultScore = evaluation.score;
                            break;
                        }
                        //成绩优于表中所有临界值，取该项得分并按超出值查加分表
                        if (m == 0) {
                            // Reaching index 0 without a match means the time is below every
                            // critical value tried, so tempValue is negative; for example,
                            // critical 200 and time 190 leave a margin of 10 seconds for the bonus
                            // lookup.
                            student.resultScore = list.get(m).score;
                            //临界值－成绩
                            tempValue = Math.abs(tempValue);
                            // The bonus key drops the grade's second character, so 32_1_1000米跑
                            // becomes 3_1_1000米跑.
                            if (tempValue > 0) {
                                //加分表按年级段查找，去掉年级号的第二位
                                String samId = String.format("%s%s", id.substring(0, 1), id.substring(2));
                                //取出相应的加分表
                                List<StandardAwardedMarks> samList = idsStandardAwardedMarksMap.get(samId);
                                if (samList != null) {
                                    // Walking from the last bonus row, the first threshold the
                                    // margin reaches adds its marks once; a base of 100 plus 2
                                    // gives the string 102.0.
                                    for (int n = samList.size() - 1; n >= 0; n--) {
                                        if (tempValue - samList.get(n).floadValue >= 0) {
                                            float tempScore = Float.parseFloat(student.resultScore) + Float.parseFloat(samList.get(n).awardedMarks);
                                            student.resultScore = String.valueOf(tempScore);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Every path through the loop assigns resultScore, either at the
                            // matching entry or at index 0, so it is set before the trim below.
                            student.scoreLevel = list.get(m).level;
                        }
                    }
                    // Trailing zero decimals are stripped, so 102.0 becomes 102 while 95.5 stays
                    // as it is.
                    student.resultScore = student.resultScore.replaceAll("\\.0+$", "");
                    break;
            }
        } catch (Exception e) {
            // A parse failure or missing field ends scoring with whatever was already written to
            // the student, and the student's identifying fields are logged.
            e.printStackTrace();
            XLog.i("score Exception:" + e);
            XLog.i("score failed,stuNum:" + student.stuNum + ",sex:" + student.sex + ",grade:" + student.grade + ",res:" + student.result);
        }
    }

    /**
     * 提供（相对）精确的除法运算，结果保留一位小数，四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 未使用
     * @return 两个参数的商
     */
    public static double round(double v1, double v2, int scale) {
        // Each double goes through Double.toString, so BigDecimal sees the short decimal form
        // rather than the exact binary value; the quotient is rounded half up to one decimal, so 2
        // / 3 gives 0.7 and 10 / 4 gives 2.5, and a zero divisor throws ArithmeticException.
        BigDecimal one = new BigDecimal(Double.toString(v1));
        BigDecimal two = new BigDecimal(Double.toString(v2));
        return one.divide(two, 1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double add(double v1, double v2) {

        // Using the string form keeps decimal sums exact, so add(0.1, 0.2) returns 0.3 instead of
        // the plain double sum 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.add(b2).doubleValue();

    }

    public static double sub(double v1, double v2) {

        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.subtract(b2).doubleValue();

    }

    public static double mul(double v1, double v2) {

        // As in add and sub, operands are converted from their string form and the product is not
        // rounded before doubleValue, so mul(1.1, 3) gives 3.3.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));

        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.multiply(b2).doubleValue();

    }
}
