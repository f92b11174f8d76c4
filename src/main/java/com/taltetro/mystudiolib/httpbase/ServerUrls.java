/*
 * Holds two public, non-final base URL strings that callers can reassign at runtime.
 */
package com.taltetro.mystudiolib.httpbase;

public class ServerUrls {
    //静态资源地址 public/
    public static String publicUrl = "http://192.168.1.100/mytp/health/public/";
    //业务api地址  index.php/
    public static String apiUrl = "http://192.168.1.100/mytp/health/index.php/";

}
