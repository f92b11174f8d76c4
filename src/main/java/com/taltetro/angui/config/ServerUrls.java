/*
 * Download URL prefixes; the caller appends the file name directly after the query parameter.
 */
package com.taltetro.angui.config;

public class ServerUrls {
    public static String fileDownloadUrl = "http://192.168.0.102/file/download?filename=";
    public static String shareDownloadUrl = "http://192.168.0.102/file/download4Share?filename=";

}
