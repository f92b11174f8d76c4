/*
 * Orders files so directories come before regular files; entries of the same kind sort by name
 * ignoring case, as in "a", "B", "c".
 */
package com.taltetro.lfilepickerlibrary.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    /**
     * 这个方法最核心的目的就是将这个文件夹排序逻辑修改为前面一堆文件夹，后面一堆文件显示
     */
    @Override
    public int compare(File lhs, File rhs) {
        if (lhs == rhs) return 0;

        if (lhs.isDirectory() && rhs.isFile()) return -1;
        if (lhs.isFile() && rhs.isDirectory()) return 1;

        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }

}
