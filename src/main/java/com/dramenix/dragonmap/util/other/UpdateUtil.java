package com.dramenix.dragonmap.util.other;

import android.content.Context;

import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

import app.util.file.StorageDirs;
import app.util.file.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UpdateUtil {

    /**
     * 针对1.7版本到1.8版本的更新适配，将map目录中的文件从缓存目录搬到文件目录
     */
    public static void v17To18(Context context) {
        // 是否已经更新过
        if (SharedPreferencesUtil.getParams(context, "key_17_to_18", false)) {
            return;
        }

        // 旧目录与新目录
        File cacheOldDir = StorageDirs.getCacheFile(context, "map");
        File fileNewDir = StorageDirs.getFilesDirFile(context, "map");

        // 将旧目录中的文件搬运到新的目录中
        File[] fileOldArr = cacheOldDir.listFiles();
        // listFiles gives null when the old directory is missing or unreadable, and then nothing
        // is moved.
        boolean allCopied = true;
        if (fileOldArr != null) {
            for (File oldFile : cacheOldDir.listFiles()) {
                try {
                    if (!StreamUtils.copyStream(new FileInputStream(oldFile), new FileOutputStream(new File(fileNewDir, oldFile.getName())))) {
                        allCopied = false;
                        continue;
                    }
                    // Deleted only after its copy succeeds. A failed file stays in the cache and
                    // is retried on the next run, because the flag is not set then.
                    oldFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    allCopied = false;
                }
            }
        }

        // 更新状态，标志为已经处理
        if (allCopied) {
            SharedPreferencesUtil.putParams(context, "key_17_to_18", true);
        }
    }
}
