/*
 * Saves and loads statistics as a JSON array held in one text file inside a fixed folder on
 * external storage. toJson turns a Statistics list into array text, writeToFile replaces the
 * file's contents with it, and loadStatistics reads the file back and parses it with fastjson. The
 * empty-list case and a finished write are reported to the optional Handler with what codes 5 and
 * 2.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import net.evnotec.countdown.util.planhelp.Statistics;

public class LocalPreservationManager {

    /**
     * Computed once when the class loads, and the three paths below all build on it: the file sits
     * inside the statistics folder, which sits inside the app folder.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    private static final String statisticsFilePath = storageRoot +
                                                            File.separator + "示例倒计时统计" +
                                                            File.separator + "统计" +
                                                            File.separator + "统计数据.txt";
    private static final String statisticsDirPath = storageRoot +
                                                            File.separator + "示例倒计时统计" +
                                                            File.separator + "统计";
    private static final String appDirPath = storageRoot + File.separator + "示例倒计时统计";
    private Handler handler;

    public LocalPreservationManager(Handler handler) {
        this.handler = handler;
        // new Handler() binds to the constructing thread's Looper, so this object must be built on
        // a thread that has one. The file check then runs on that thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureStatisticsFile();
            }

        }, 1000);
    }

    private void ensureStatisticsFile() {

        //如果没有始建目录，则自动创建
        File file = new File(appDirPath, "统计");
        if (!file.exists()) {
            // mkdirs also creates the app folder when it is missing, which matters because
            // createNewFile below makes no parent folders.
            file.mkdirs();
        }

        //如果没有文件，则自动创建
        try {
            file = new File(statisticsFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String toJson(List<Statistics> datas) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < datas.size(); i++) {
            String data = JSONObject.toJSONString(datas.get(i));
            sb.append(data + ",");
        }
        sb.append("]");
        // Only an empty list leaves just the two brackets. Then code 5 goes to the handler and
        // null is returned, which writeToFile treats as nothing to write.
        if (sb.length() <= 2) {
            if (handler != null)
                handler.sendEmptyMessage(5);
            return null;
        }
        return sb.toString();
    }

    public boolean writeToFile(String infoToWrite, boolean append) {

        if (infoToWrite == null)
            return false;

        File file = new File(statisticsFilePath);
        // An existing file is deleted and recreated empty, so whatever append is, the write starts
        // from an empty file.
        if (file.exists()) {
            file.delete();
            ensureStatisticsFile();
        }

        FileOutputStream fileOutputStream;
        BufferedWriter out = null;

        try {
            fileOutputStream = new FileOutputStream(file, append);
            out = new BufferedWriter(
                    new OutputStreamWriter(fileOutputStream, "utf-8"));
            out.write(infoToWrite);
            if (handler != null)
                handler.sendEmptyMessage(2);
        } catch (Exception e) {
            // The finally block still closes the writer before false is returned.
            return false;
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return true;
    }

    public List<Statistics> loadStatistics(Context context) throws IOException {

        StringBuilder builder = new StringBuilder("");
        File file = new File(statisticsFilePath);

        // No file yet gives null, not an empty list.
        if (!file.exists())
            return null;

        try {
            // decode as a character stream so multi-byte characters are not split between reads
            InputStreamReader reader = new InputStreamReader(new FileInputStream(statisticsFilePath), "utf-8");
            char[] buf = new char[2048];
            int len;
            while ((len = reader.read(buf)) > 0) {
                builder.append(buf, 0, len);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // An IOException from reading propagates to the caller. A missing file at open is only
        // printed, which leaves the text empty.
        return JSONObject.parseArray(builder.toString(), Statistics.class);
    }
}
