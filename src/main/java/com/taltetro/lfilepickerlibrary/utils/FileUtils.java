/*
 * Lists a folder's entries sorted directories-first, can drop files by size, and formats byte
 * counts for display. listFilesBySize builds on listSortedFiles, and getFileSize relies on
 * isValidFile to reject non-files.
 */
package com.taltetro.lfilepickerlibrary.utils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileUtils {

    /**
     * 获取路径下的所有文件
     */
    public static List<File> listFilesBySize(String folderPath, FileFilter filter, boolean equalOrBelow, long size) {

        List<File> data = listSortedFiles(folderPath, filter);

        Iterator<File> iterator = data.iterator();

        // Only regular files are tested, so directories always stay. With equalOrBelow true, files
        // smaller than size are removed; otherwise files larger than size are removed. For size
        // 100, a 50-byte file goes in the first case and stays in the second.
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (file.isFile()) {
                long len = FileUtils.getFileSize(file);
                if (equalOrBelow) {
                    if (len < size)
                        iterator.remove();
                } else {
                    if (len > size)
                        iterator.remove();
                }
            }
        }
        return data;
    }

    public static long getFileSize(File f) {

        // Null, missing paths and directories give -1 instead of a length.
        if (!FileUtils.isValidFile(f)) {
            return -1;
        }

        return f.length();
    }


    /**
     * 获取路径下的所有文件/文件夹，并根据文件/文件夹先后进行排序
     *
     * @param folderPath 文件夹路径
     * @return 排序后的文件列表
     */
    public static List<File> listSortedFiles(String folderPath, FileFilter filter) {

        File file = new File(folderPath);

        // listFiles returns null when the path is not a readable directory; a null filter accepts
        // every entry.
        File[] mArray = file.listFiles(filter);

        List<File> data = new ArrayList<File>();
        if (null == mArray) {
            return new ArrayList<File>();
        }

        for (int i = 0; i < mArray.length; i++) {
            data.add(mArray[i]);
        }
        // 根据文件顺序进行排序
        Collections.sort(data, new FileComparator());

        return data;
    }


    public static String formatFileSize(long byteSize) {
        // Zero and negative sizes print "0" with no unit.
        if (byteSize <= 0)
            return "0";

        String[] sizeUnit = new String[]{"B", "KB", "MB", "GB",
                "TB"};
        double sizeResult = byteSize;
        // The unit index is the floor of log base 1024; for 5000 bytes it is 1, and 5000/1024 =
        // 4.88 formats as "5 KB".
        int unitIndex = (int) (Math.log10(sizeResult) / Math.log10(1024));
        // byteSize/1024^unitIndex, unitIndex就是单位下标，
        // unitIndex=1是KB，unitIndex=2是MB。
        double result = sizeResult / Math.pow(1024, unitIndex);
        DecimalFormat df = new DecimalFormat("#");
        return df.format(result) + " " + sizeUnit[unitIndex];
    }

    public static boolean isValidFile(File file) {
        if (file == null || !file.exists() || !file.isFile())
            return false;
        return true;
    }
}
