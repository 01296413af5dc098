/*
 * Keeps one persisted flag that records whether the last APK download completed, stored through
 * PrefUtil.
 */
package com.ixrebex.utils;

public class UserInfo {

    /**
     * Captured once when the class is first loaded, so PrefUtil.init must have run before UserInfo
     * is first used.
     */
    private static PrefUtil mPrefUtil = PrefUtil.getInstance();

    private static String DOWNLOAD_APK_FINISH = "download_apk_finish"; // 是否下载安装包的标志
    
    public static void setDownloadApkFinish(boolean finished) {
        mPrefUtil.putBoolean(DOWNLOAD_APK_FINISH, finished);
    }
    
    public static boolean isDownloadApkFinish() {
        // Reads true when the flag was never stored.
        return mPrefUtil.getBoolean(DOWNLOAD_APK_FINISH, true);
    }

}
