/*
 * Contract shared by the card-reader classes. It holds constants for card-number, student-number
 * and network modes, a tip callback and a success callback, single lookups by card or by student
 * number, flags for network use and card-content reading, handlers for raw DataEntity reads,
 * close, a result callback hook and a mode setter.
 */
package zcp.hh.com.androidzcp.rfid;

import com.hh.rfidlib.DataEntity;

import zcp.hh.com.androidzcp.entity.Student;

public interface IRfid {
    //卡号模式
    public static final int MODE_CARD_NUM = 0;
    //学号模式
    public static final int MODE_STUDENT = 1;
    //在线办理，通过网络获取基础信息
    public static final int MODE_NET = 2;
    public static final String RFID_POSTFIX = "Rfid";


    /**
     * 添加提示信息
     */
    void onTip(String tip);

    /**
     * 成功后获得到的基础数据对象
     */
    void onSuccess(Student result);

    /**
     * 单个办理
     *
     * @param card 上传的卡或者是学号号码
     */
    void doNewWork(String card);

    /**
     * 添加单个办理
     */
    void doNewWorkById(String stuNum);

    /**
     * 需不需要联网
     */
    boolean isNet();

    /**
     * 是不是卡内容读取的
     */
    boolean isCardContent();


    /**
     * 获取卡号或者是获取到学号
     */
    String getCardNum(DataEntity rec);

    /**
     * 处理获取到的数据
     */
    void deal(DataEntity rec);

    /**
     * 关闭
     */
    void close();
    /**
     * Registers the ICCardCallBack that receives found students, numbers and cards, along with
     * read and write failures.
     */
    void setICCardCallBack(ICCardCallBack callBack);

    /**
     * 设置模式
     */
    void setMode(int mode);
}
