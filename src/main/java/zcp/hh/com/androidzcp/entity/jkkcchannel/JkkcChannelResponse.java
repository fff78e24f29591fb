/*
 * Holds the nested student record that the 健康快车 channel returns; the outer class itself has no
 * fields.
 */
package zcp.hh.com.androidzcp.entity.jkkcchannel;

/**
 * Students that the 健康快车 channel returns.
 */
public class JkkcChannelResponse {

    /**
     * This is not the top-level JkkcChannelUser of this package, which carries uploaded scores.
     * Outside JkkcChannelResponse the simple name JkkcChannelUser means that other class, so name
     * this one as JkkcChannelResponse.JkkcChannelUser.
     */
    public static class JkkcChannelUser {
        /**
         * The fields are public as well as exposed by getters, so anything can write them
         * directly.
         */
        public String schoolName;
        public String examNumber;
        public String studentName;
        public String grade;
        public String className;
        public String groupNo;
        public String planId;
        public String sex;
        public String cardNum;

        public String getSchoolName() {
            return schoolName;
        }

        public String getExamNumber() {
            return examNumber;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getGrade() {
            return grade;
        }

        public String getClassName() {
            return className;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public String getPlanId() {
            return planId;
        }

        public String getSex() {
            return sex;
        }

        public String getCardNum() {
            return cardNum;
        }
    }
}
