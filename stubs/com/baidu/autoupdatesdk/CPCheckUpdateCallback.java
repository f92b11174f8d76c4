// Stand-in for Baidu auto-update SDK com.baidu.autoupdatesdk.CPCheckUpdateCallback (vendor jar, not on Maven Central).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
