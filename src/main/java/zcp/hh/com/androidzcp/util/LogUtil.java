/*
 * Appends text lines to a daily backup file in a folder under external storage. init creates the
 * folder when storage is mounted and fixes the file path to today's date. writeData appends one
 * CRLF-terminated line, computing the path itself if init has not set it.
 */
package zcp.hh.com.androidzcp.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    static String path = null;
   static DateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * 判断sd卡是否存在
     * @return 存在返回true
     * 不存在返回false
     */
    public static boolean isSdCardExist(){
        //true 此设备有SD卡并且已经加载  false 此设备无SD卡或者SD卡没有加载
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * 获取sd卡的路径
     * @return 返回sd卡路径
     */
    public static String getSdCardPath(){
        String sdpath;
        // When storage is not mounted, a placeholder text is returned in place of a path, so paths
        // built from it do not point to storage.
        if (isSdCardExist()){
            sdpath=Environment.getExternalStorageDirectory().getAbsolutePath();
        }else{
            sdpath="不适用";
        }

        return sdpath;
    }

    public static void init(){
        if (isSdCardExist()){
            //父路径
            File parent=new File(getSdCardPath()+"/数据备份");
            //判断父路径是否存在
            if (!parent.exists()){
                // mkdir creates only this last folder, which is enough because the storage root
                // exists when storage is mounted.
                parent.mkdir();
            }
            DateFormat df=new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());


            // The date is read only once here, so writes keep going to that day's file until init
            // runs again.
            path=getSdCardPath()+"/数据备份/"+df.format(new Date())+".txt";
        }else{
            Log.e("e","sd卡不存在");
        }
    }
    /**
     * 往sd卡的数据备份目录下当天的文件追加内容
     * @param info 需要写的内容
     */
    public static void writeData(String info){
        try {
            // This fallback does not create the folder; if the folder is missing, the FileWriter
            // fails and the exception is only printed.
            if (path==null){
                DateFormat df=new SimpleDateFormat("yyyy_MM_dd",Locale.getDefault());
                path=getSdCardPath()+"/数据备份/"+df.format(new Date())+".txt";
            }

            File file=new File(path);

            // Opens the file in append mode and closes it after each line, so each call's text is
            // written out before the method returns.
            try (BufferedWriter bw=new BufferedWriter(new FileWriter(file,true))) {
                bw.write(info);
                bw.write("\r\n");
                bw.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
