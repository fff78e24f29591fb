package zcp.hh.com.androidzcp.rfid;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * Results reported by card readers. Each method covers one outcome.
 */
public interface ICCardCallBack {
    /**
     * @param stu 读取到的学生
     */
    void onFindStudent(Student stu);

    /**
     * @param stuNum 读取到的学号,校园通
     */
    void onFindStuNum(String stuNum);

    /**
     * @param card 读取到的IC卡号
     */
    void onFindCard(String card);

    /**
     * @param msg 失败原因
     */
    void onFindFailed(String msg);

    /**
     * 写入成功后的回调
     */
    void onWriteBlockSuccess(String url);

    /**
     * url matches the one given to onWriteBlockSuccess. msg says why the write failed.
     */
    void onWriteBlockFailed(String url, String msg);

    /**
     * blockId names the block that could not be read.
     */
    void onReadBlockFailed(String blockId, String msg);
}
