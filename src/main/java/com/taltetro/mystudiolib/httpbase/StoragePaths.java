/*
 * The subfolder paths copy rootDir at class load, so later changes to rootDir don't affect them.
 */
package com.taltetro.mystudiolib.httpbase;

public class StoragePaths {
    public static String rootDir = "/sdcard/demos";
    public static String imagesDir = rootDir + "/images";
    public static String facesDir = rootDir + "/faces";
}
