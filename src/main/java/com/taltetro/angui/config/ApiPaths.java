/*
 * Relative request paths for the protocol list calls, kept as public static fields that any code
 * can reassign.
 */
package com.taltetro.angui.config;

public class ApiPaths {

    public static String pgyerUrl = "https://www.pgyer.com/APP_SHORTCUT";

    public static String urpListPath = "protocol/angui/urp/list4Corp";
    public static String uppListPath = "protocol/angui/upp/list4Corp";
    public static String uvpListPath = "protocol/angui/uvp/list";
}
