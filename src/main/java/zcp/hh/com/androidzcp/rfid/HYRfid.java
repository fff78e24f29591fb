/*
 * Implements IRfid without any reader behavior. Every callback and work method has an empty body,
 * isNet reports true, isCardContent reports false, and getCardNum returns null. It also holds two
 * inner data classes: HYData, which carries a code, a message and one HYUser, and HYUser, which
 * holds a student's number, card, name, sex, tag and age as strings.
 */
package zcp.hh.com.androidzcp.rfid;

import android.content.Context;

import com.hh.rfidlib.DataEntity;

import zcp.hh.com.androidzcp.entity.Student;

public class HYRfid implements IRfid {
    Context context;
    String url;


    public HYRfid(Context context) {
        this.context = context;
    }

    @Override
    public void onTip(String tip) {


    }

    @Override
    public void onSuccess(Student rfidbean) {

    }

    /**
     * A non-static inner class, so constructing it with new needs an enclosing HYRfid instance.
     */
    public class HYData {
        String code;
        String msg;
        HYUser data;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public HYUser getData() {
            return data;
        }

        public void setData(HYUser data) {
            this.data = data;
        }
    }

    /**
     * A non-static inner class like HYData. Every field is a String, including age, which
     * getAgestr reads as a grade number.
     */
    public class HYUser {
        String stuno;
        String card;
        String name;
        String sex;
        String tag;
        String age;


        public String getStuno() {
            return stuno;
        }

        public void setStuno(String stuno) {
            this.stuno = stuno;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        /**
         * Maps the age strings "1" to "9" to grade labels, so "3" gives the third-grade label. Any
         * other value gives the fixed default label. age must not be null, because a switch on a
         * null String throws NullPointerException.
         */
        public String getAgestr() {
            String agenow = "示例单位";
            switch (age) {
                case "1":
                    agenow = "一年级";
                    break;
                case "2":
                    agenow = "二年级";
                    break;
                case "3":
                    agenow = "三年级";
                    break;
                case "4":
                    agenow = "四年级";
                    break;
                case "5":
                    agenow = "五年级";
                    break;
                case "6":
                    agenow = "六年级";
                    break;
                case "7":
                    agenow = "七年级";
                    break;
                case "8":
                    agenow = "八年级";
                    break;
                case "9":
                    agenow = "九年级";
                    break;
                default:
                    agenow = "示例单位";
                    break;
            }
            return agenow;
        }

    }

    @Override
    public void doNewWork(String code) {


    }

    @Override
    public void doNewWorkById(String code) {

    }


    @Override
    public boolean isNet() {
        return true;
    }

    @Override
    public boolean isCardContent() {
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public void setICCardCallBack(ICCardCallBack cardCallBack) {

    }

    @Override
    public void setMode(int mode) {


    }

    @Override
    public String getCardNum(DataEntity data) {
        // Always null, so callers get no card number from this reader.
        return null;
    }

    @Override
    public void deal(DataEntity data) {

    }
}
