/*
 * Exports student running results to .xls spreadsheets with jxl, either copying the workbook onto
 * the first USB mass-storage device or leaving it in a local folder. A template chooser dialog
 * picks the path. The general layout has six fixed columns and is written locally, then copied to
 * USB. The lap layout has one column per lap and is written only to the local folder. The students
 * list is shared: exportToExcel, the database query in creatExcel or the caller fills it, and the
 * background export threads read, sort and trim it. For USB export, usbDevices must be filled and
 * its first device initialised before output2Udisk reads that device's first partition; if
 * initialisation throws, a permission request is broadcast instead of exporting.
 */
package zcp.hh.com.androidzcp.presenter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.Query;
import zcp.hh.com.androidzcp.dialog.PopDialog;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

public class ExportToExcelPresenter {

    /**
     * Shared by both export paths; insertData and insertArmyData sort it in place and may remove
     * its first entry, so any caller holding the same list instance sees those changes.
     */
    public List<Student> stusents = new ArrayList<>();
    /**
     * Built only when device initialisation fails, to carry the USB permission request.
     */
    public PendingIntent mPermissionIntent;
    public UsbManager mUsbManager;
    /**
     * Set when the general template is chosen; only the element at index 0 is ever initialised or
     * read.
     */
    public UsbMassStorageDevice[] usbDevices;
    /**
     * Bound to the activity that is current when this presenter is constructed; the export threads
     * show and dismiss it through runOnUiThread.
     */
    protected SpotsDialog spot = new SpotsDialog(MyApplication.getCurrActivity());

    public ExportToExcelPresenter(){
        // The manager is fetched once here and used only to request permission for the first
        // device.
        mUsbManager = (UsbManager) MyApplication.getContext().getSystemService(Context.USB_SERVICE);
    }
    /**
     * 准备获取学生数据
     */
    public void prepareUsb(){
        // Only opens the template chooser; the export itself starts from the chooser's callback.
        selectExcel();
    }

    /**
     * u盘授权
     */
    public void permissions() {


        //尝试强制访问usb设置
        try {
            // Returns without a message when no device list has been set, for example if this is
            // called before the general template is chosen.
            if(usbDevices==null || usbDevices.length==0){
                return;
            }
            // init throws when access to the device is not yet granted, so the catch below
            // requests permission instead. On success the export continues in creatExcel.
            usbDevices[0].init();
            creatExcel();
        }catch (Exception e){

            // The system answers the permission request by sending a broadcast with this action to
            // the pending intent.
            mPermissionIntent = PendingIntent.getBroadcast(MyApplication.getCurrActivity(), 0, new Intent("com.linc.USB_PERMISSION"), 0);
            IntentFilter filter = new IntentFilter("com.linc.USB_PERMISSION");

            mUsbManager.requestPermission(usbDevices[0].getUsbDevice(), mPermissionIntent);//申请usb授权

        }
    }
    private void selectExcel(){
      List<String> names =  new ArrayList<>();
        names.add("常规模板");
        names.add("部队模板");
        // The callback receives the label text that was picked, and the switch matches on the same
        // strings, so a label must be renamed in both places.
        new PopDialog(MyApplication.getCurrActivity(),R.style.dialog).show(names, new PopDialog.StringCallBack() {
            @Override
            public void callback(String name) {
                switch (name){
                    case "常规模板":
                        // The attached devices are queried afresh each time the general template
                        // is chosen.
                        usbDevices = UsbMassStorageDevice.getMassStorageDevices(MyApplication.getContext());
                        if(usbDevices==null || usbDevices.length==0){
                            ToastUtils.showShort(MyApplication.getContext().getString(R.string.str_nodisk));
                            return;
                        }
                        permissions();
                        break;
                    case "部队模板":
                        // The lap template uses only the list already held, with no database
                        // fallback, and an empty list ends here without a message.
                        if(stusents==null || stusents.size()<=0){
                            return;
                        }
                        File filename1 = new File("/sdcard/测试数据");
                        if(!filename1.exists()){
                            filename1.mkdirs();
                        }
                        // The lap workbook is only written to the local folder and is never copied
                        // to USB.
                        creatArmyExcel(filename1);
                        break;
                }

            }
        });
    }

    /**
     * Builds the lap layout on a new thread. Dialog and toast calls are posted to the UI thread
     * because the workbook is written off it.
     */
    private void creatArmyExcel(final File targetFile){
        ToastUtils.showShort("数据正在导出");
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spot.show();
                        spot.setMessage("正在导出");
                    }
                });
                //文件名通过当前时间格式化而得
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
                // The pattern yields underscore-separated year, month and day followed by hours,
                // minutes and seconds, so two exports started within the same second get the same
                // name and the later one overwrites the earlier.
                String fileName = "中长跑"+formatter.format(new Date())+".xls";
                WritableWorkbook wBook  = null;
                try {
                    // If creating the file fails, the progress dialog is dismissed, the error
                    // shown and the thread returns.
                    wBook = Workbook.createWorkbook(new File(targetFile,fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spot.dismiss();
                            ToastUtils.showShort(e.getMessage());
                        }
                    });
                    return;
                }
                WritableSheet sheet = wBook.createSheet("Sheet1", 0);
                // The number of lap header columns comes from the first student in list order,
                // taken before insertArmyData sorts the list. The selectExcel check ensures the
                // list has at least one entry.
                int quanshu = stusents.get(0).getQuanshu();
                initArmySheet(sheet,quanshu);
                insertArmyData(sheet);

                //将workbook写入文件
                try {
                    // A write failure is only printed; close and the success toast in the finally
                    // still run.
                    wBook.write();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        wBook.close();
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(MyApplication.getContext().getString(R.string.str_export));
                            }
                        });

                    } catch (Exception e) {
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(e.getMessage());
                            }
                        });
                    }finally {
                        // The progress dialog is dismissed whether closing succeeded or failed. When
                        // createWorkbook fails, its catch dismisses it instead.
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spot.dismiss();
                            }
                        });
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * 获取导出数据表格
     */
    private void creatExcel() {
        // Compares simple class names. When the current activity is Query, the list must already
        // be filled by the caller; any other activity loads every student from the database first.
        if(MyApplication.getCurrActivity().getClass().getSimpleName().equals(Query.class.getSimpleName())){
            if(stusents==null || stusents.size()<=0){
                return;
            }
            File filename = new File("/sdcard/测试数据");
            if(!filename.exists()){
                filename.mkdirs();
            }
            output2Udisk(filename);
            return;
        }
        AbsTask absTask = new AbsTask<List<Student>>() {
            @Override
            protected List<Student> doBackground() throws Throwable {
                // Runs off the UI thread through the xUtils task manager and returns every stored
                // Student row.
                return DbUtil.db.findAll(Student.class);
            }

            @Override
            protected void onSuccess(List<Student> results) {
                // A null or empty result exports nothing and shows no message, and onError below
                // is empty as well.
                if (results != null && results.size() > 0) {
                    stusents = results;
                    File filename = new File("/sdcard/测试数据");
                    if(!filename.exists()){
                        filename.mkdirs();
                    }
                    output2Udisk(filename);
                }
            }
            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {

            }
        };
        x.task().start(absTask);

    }

    /**
     * 导出运动成绩数据
     */
    public void exportToExcel(List<Student> students){
        // Replaces the shared list and goes straight to output2Udisk. usbDevices is not checked
        // here, even though output2Udisk reads it after the local file is written.
        if(students!=null && students.size()>0){
            this.stusents = students;
            File filename = new File("/sdcard/测试数据");
            if(!filename.exists()){
                filename.mkdirs();
            }
            output2Udisk(filename);
        }

    }

    /**
     * 导出数据到u盘中
     */

    public void output2Udisk(final File targetFile){
        // Writes the general layout locally on a new thread and then copies the file to the root
        // of the USB device.
        ToastUtils.showShort("数据正在导出");
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spot.show();
                        spot.setMessage("正在导出");
                    }
                });
                //文件名通过当前时间格式化而得
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
                String fileName = "中长跑"+formatter.format(new Date())+".xls";
                WritableWorkbook wBook  = null;
                try {
                    wBook = Workbook.createWorkbook(new File(targetFile,fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spot.dismiss();
                            ToastUtils.showShort(e.getMessage());
                        }
                    });
                    return;
                }
                // The sheet name here differs from the lap export, which uses "Sheet1".
                WritableSheet sheet = wBook.createSheet("student", 0);
                initSheet(sheet);
                insertData(sheet);
                //将workbook写入文件
                try {
                    wBook.write();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        wBook.close();
                        // Reads the first partition of the first device, which needs the init call
                        // in permissions to have succeeded.
                        FileSystem fs = usbDevices[0].getPartitions().get(0).getFileSystem();
                        UsbFile root = fs.getRootDirectory();
                        try {
                            // The USB copy gets the same file name at the drive root. The whole
                            // local file is read into memory and written in one call.
                            UsbFile excel = root.createFile(fileName);
                            UsbFileOutputStream strem = new UsbFileOutputStream(excel);
                            //复制文件
                            strem.write(fileToBetyArray("/sdcard/测试数据/" + fileName));
                            strem.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // Shown by the catch below instead of the success toast.
                            throw e1;
                        }
                        // The success toast appears only after the USB copy completes; any failure
                        // before it is reported by the catch below instead.
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(MyApplication.getContext().getString(R.string.str_export));
                            }
                        });

                    } catch (Exception e) {
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(e.getMessage());
                            }
                        });
                    }finally {
                        // The dialog is dismissed whether the close or the copy succeeded or
                        // failed.
                        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spot.dismiss();
                            }
                        });
                    }
                }
            }
        });
        mThread.start();
    }


    /**
     * 写入部队 运动数据
     */
    private void insertArmyData(WritableSheet sheet){
        try{
            // Sorting uses Student's natural ordering. A failure is only logged, and the export
            // continues in the existing order.
            Collections.sort(stusents);
        }catch (Exception e){
            XLog.i("sort students exception:"+e);
        }
        // After sorting, only the first entry is checked, and it is dropped once if its student
        // number is empty. A list whose only entry is such a student then writes no data rows.
        if(TextUtils.isEmpty(stusents.get(0).getStuNum())){
            stusents.remove(0);
        }
        boolean isMs = SPUtils.getInstance().getBoolean("TIMETYPE");
        // Data rows start at 1 because row 0 holds the headers, so row r shows list entry r-1.
        for(int r = 1; r < stusents.size()+1;r++){
          Student  outputInfo = stusents.get(r-1);


            String bianhao =outputInfo.getBianhao();

            String res = outputInfo.getResult();
            String stuNum = outputInfo.getStuNum();
            String name = outputInfo.getName();
            String sex = outputInfo.getSex();
            String resultScore = outputInfo.resultScore;
            int quanshu = outputInfo.getQuanshu();
            String  age = outputInfo.getGroup();
            String pro = outputInfo.getProName();
            // Holds one time per lap. For example, with 4 laps and everyTime "01:10.20,01:12.00",
            // temp has 2 entries, vlues gets those two times followed by two "00:00.00", and
            // testQs is 2.
            String[] vlues = new String[quanshu];
            int testQs = 0;
            if(!StringUtils.isEmpty(outputInfo.getEveryTime())){
                String[] temp = outputInfo.getEveryTime().split(",");
                testQs = temp.length;
                for(int i=0;i<quanshu;i++){
                    if(i<temp.length){
                        vlues[i] = temp[i];
                    }else {
                        vlues[i] = "00:00.00";
                    }
                }
            }else {
                for(int i=0;i<quanshu;i++){
                    vlues[i] = "00:00.00";
                }
            }

            // Column layout for 4 laps: columns 0 to 4 are name, sex, group, student number and
            // project; columns 5 to 8 are the lap times; column 9 is the remaining laps; column 10
            // is the result. The width follows this student's own lap count, not the header's.
            for(int c=0;c<quanshu+7;c++){
                try {
                    Label label;
                    switch (c){
                        case 0:
                            label = new Label(c,r,name);
                            sheet.addCell(label);
                            break;
                        case 1:
                            label = new Label(c,r,sex);
                            sheet.addCell(label);
                            break;
                        case 2:
                            label = new Label(c,r,age);
                            sheet.addCell(label);
                            break;
                        case 3:
                            label = new Label(c,r,stuNum);
                            sheet.addCell(label);
                            break;
                        case 4:
                            label = new Label(c,r,pro);
                            sheet.addCell(label);
                            break;
                    }
                    if(c>4 && c<=quanshu+4){
                        Label label1 = new Label(c,r,vlues[c-5]);
                        sheet.addCell(label1);
                    }else if(c==quanshu+5){
                        // Remaining laps are the lap count minus the recorded times: 4 - 2 = 2 in
                        // the example above. The value goes negative when more times are recorded
                        // than laps.
                        Label label1 = new Label(c,r,(quanshu-testQs)+"");
                        sheet.addCell(label1);
                    }else if(c==quanshu+6){
                        Label label1 = new Label(c,r,res);
                        sheet.addCell(label1);
                    }
                } catch (WriteException e) {
                    e.printStackTrace();
                    // A WriteException abandons the rest of this student's row, and the next
                    // student is still written.
                    break;
                }
            }
        }
    }
    /**
     * 写入常规 运动数据
     */
    private void insertData(WritableSheet sheet){
        try{
            Collections.sort(stusents);
        }catch (Exception e){
            XLog.i("sort students exception:"+e);
        }
        if(TextUtils.isEmpty(stusents.get(0).getStuNum())){
            stusents.remove(0);
        }
        boolean isMs = SPUtils.getInstance().getBoolean("TIMETYPE");
        // As in the lap export, row r holds list entry r-1 under the header row.
        for(int r = 1; r < stusents.size()+1;r++){
            Student outputInfo = stusents.get(r-1);

            String bianhao =outputInfo.getBianhao();
            String res = outputInfo.getResult();
            String stuNum = outputInfo.getStuNum();
            String name = outputInfo.getName();
            String sex = outputInfo.getSex();
            String resultScore = outputInfo.resultScore;
            // The six columns match the headers written by initSheet, in the same order.
            for(int c=0;c<6;c++){
                try {
                    Label label;
                    switch (c){
                        case 0:
                            label = new Label(c,r,stuNum);
                            sheet.addCell(label);
                            break;
                        case 1:
                            // On these two platforms, the project column shows a distance chosen
                            // by sex: "男" or "1" gives 1000米 and anything else gives 800米. Every
                            // other platform gets a fixed project name.
                            if(Machine.getInstance().platform == "健康快车"
                                    || Machine.getInstance().platform == "健康快车演示"){
                                label = new Label(c,r,sex.equals("男")||sex.equals("1")?"1000米":"800米");
                            }else {
                                label = new Label(c,r,"中长跑");
                            }
                            sheet.addCell(label);
                            break;
                        case 2:

                            // A zero time or a missing result is exported as an empty cell.
                            if("00:00.00".equals(res)){
                                res = "";
                            }else if(TextUtils.isEmpty(res)){
                                res ="";
                            }else if(!isMs){
                                try{
                                    res = res.substring(0,5).replace(":",".");
                                }catch (Exception e){
                                    res ="";
                                }
                            }
                            label = new Label(c,r,res);
                            sheet.addCell(label);
                            break;
                        case 3:
                            label = new Label(c,r,name);
                            sheet.addCell(label);
                            break;
                        case 4:
                            label = new Label(c,r,sex);
                            sheet.addCell(label);
                            break;
                        case 5:
                            // A null score is written as an empty cell rather than the text null.
                            label = new Label(c,r,resultScore==null?"":resultScore);
                            sheet.addCell(label);
                            break;
                    }
                } catch (WriteException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     *  初始化学生成绩表格头部
     */
    private void initSheet(WritableSheet sheet){
        // Writes header row 0. The column indexes must stay aligned with the switch in insertData.
        try {
            Label label = new Label(0,0,"学籍号");
            sheet.addCell(label);
            label = new Label(1,0,"项目名称");
            sheet.addCell(label);
            label = new Label(2,0,"测试成绩");
            sheet.addCell(label);
            label = new Label(3,0,"姓名");
            sheet.addCell(label);
            label = new Label(4,0,"性别");
            sheet.addCell(label);
            label = new Label(5,0,"得分");
            sheet.addCell(label);

        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * For 3 laps, the lap headers 第1圈 to 第3圈 go in columns 5 to 7, the remaining-laps header in
     * column 8 and the total time in column 9, matching insertArmyData's layout.
     */
    private void initArmySheet(WritableSheet sheet,int quanshu){
        try {

            Label label = new Label(0,0,"姓名");
            sheet.addCell(label);
            label = new Label(1,0,"性别");
            sheet.addCell(label);
            label = new Label(2,0,"年龄");
            sheet.addCell(label);
            label = new Label(3,0,"编号");
            sheet.addCell(label);
            label = new Label(4,0,"项目名称");
            sheet.addCell(label);
            for(int i=1;i<=quanshu;i++){
                label = new Label(4+i,0,"第"+i+"圈");
                sheet.addCell(label);
            }
            label = new Label(quanshu+5,0,"剩余圈数");
            sheet.addCell(label);
            label = new Label(quanshu+6,0,"总用时");
            sheet.addCell(label);


        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件转byte
     */
    public byte[] fileToBetyArray(String file) {

        // The buffer is sized from File.length, cast to int, and filled by a single read call.
        // Errors are printed, and the buffer is returned in whatever state it has reached.
        File file1 = new File(file);
        byte[] bFile = null;
        FileInputStream fileInputStream = null;

        try {
            bFile = new byte[(int) file1.length()];
            //convert file into array of bytes
            fileInputStream = new FileInputStream(file1);
            fileInputStream.read(bFile);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try{

                fileInputStream.close();
                bFile.clone();

            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return bFile;
    }
}
