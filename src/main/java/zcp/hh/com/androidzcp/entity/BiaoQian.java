/*
 * Holds one timing record: a card number, an id, an interval, a battery level, the latest time
 * seen in milliseconds and a start flag. It is built either from a raw byte frame or from explicit
 * values. getTime formats the stored time minus the interval as a mm:ss.cc string.
 */
package zcp.hh.com.androidzcp.entity;

import java.util.Arrays;

import zcp.hh.com.androidzcp.util.CRCUtil;

public class BiaoQian {
    public String cardNum;
    public int sheId;
    public int jianxi;
    public int battery;
    public long curTime;//当前时间 毫秒
    public boolean isStart;

    public BiaoQian() {
    }

    /**
     * The card number is the bytes at offsets 6 to 9 as a hex string, and sheId is byte 11 read
     * unsigned (0 to 255). Battery is fixed at 3. Data shorter than 12 bytes makes the read of
     * byte 11 throw.
     */
    public BiaoQian(byte[] data) {
        cardNum = CRCUtil.byte2HexStr(Arrays.copyOfRange(data,6,10), false);
        sheId = data[11]&0xff;
        battery = 3;
    }

    public BiaoQian(String cardNum, int sheId, int jianxi,int battery) {
        this.cardNum = cardNum;
        this.sheId = sheId;
        this.jianxi = jianxi;
        this.battery = battery;
        // cardNum must be a decimal integer here or parseInt throws; values below 50 set isStart.
        isStart = Integer.parseInt(cardNum)<50;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public long getCurTime() {
        return curTime;
    }

    //只保留更大的时间
    public void setCurTime(long curTiem) {
        // Older or equal times are ignored, so curTime only grows; for example, setting 500 and
        // then 300 leaves 500.
        if (curTiem>this.curTime)
            this.curTime = curTiem;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getSheId() {
        return sheId;
    }

    public void setSheId(int sheId) {
        this.sheId = sheId;
    }

    public int getJianxi() {
        return jianxi;
    }

    public void setJianxi(int jianxi) {
        this.jianxi = jianxi;
    }

    public double getJianxiTime() {
        return jianxi;
    }

    public String getTime(){
        // The interval is taken off a local copy, so the stored curTime stays as it was.
        long curTime = (long) (this.curTime - getJianxiTime());
        // Example: curTime 65430 and jianxi 0 give min 1, sec 5 and mil 43 in hundredths, so the
        // result is "01:05.43".
        int min = (int)(curTime/60000);
        int sec = (int)((curTime-min*60000)/1000);
        int mil = (int)((curTime-min*60000-sec*1000)/10);
        // Each part is zero-padded to two digits; minutes above 99 print in full.
        return (min>9?min:"0"+min)+":"+(sec>9?sec:"0"+sec)+"."+(mil>9?mil:"0"+mil);
    }

    @Override
    public String toString() {
        return "BiaoQian{" +
                "cardNum='" + cardNum + '\'' +
                ", sheId=" + sheId +
                ", jianxi=" + jianxi +
                '}';
    }
}
