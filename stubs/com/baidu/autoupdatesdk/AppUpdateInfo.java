// Stand-in for Baidu auto-update SDK com.baidu.autoupdatesdk.AppUpdateInfo; only the type is used.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
