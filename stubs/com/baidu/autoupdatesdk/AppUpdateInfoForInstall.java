// Stand-in for Baidu auto-update SDK com.baidu.autoupdatesdk.AppUpdateInfoForInstall; only the type is used.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
