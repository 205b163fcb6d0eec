/*
 * Tracks an app download started from an ad so install reminders can follow it. The constructor
 * copies the loader's scene ad id, position id, source type and ad type into an InstallAppData
 * record. The first active-progress callback of a download run stores the file name on that record
 * and passes it to InstallReminderManager for scanning. A failure or a finished download clears
 * the reported flag so the next run reports again, while idle and pause callbacks do nothing.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.core.StringDecoder;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.installReminder.InstallReminderManager;
import com.obraren.sceneadsdk.adcore.installReminder.data.InstallAppData;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

public class AppDownloadListener implements TTAppDownloadListener {

    /**
     * Stays null when the constructor gets a null loader, and then no reminder scan is ever
     * started.
     */
    private InstallAppData installAppData;

    /**
     * Set on the first progress callback and cleared on failure or finish, so the many progress
     * callbacks of one download trigger only one scan.
     */
    private boolean activeReported;

    public AppDownloadListener(AdLoader loader) {
        if (loader != null) {
            installAppData = new InstallAppData();
            installAppData.setAdPlacement(loader.getSceneAdId());
            installAppData.setAdResourceId(loader.getPositionId());
            if (loader.getSource() != null) {
                installAppData.setAdSource(loader.getSource().getSourceType());
            }
            // The ad type is stored as its decimal text, since the record keeps it as a String.
            installAppData.setAdType(String.valueOf(loader.getAdType()));
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if(!activeReported) {
            activeReported = true;
            handleDownload(fileName, appName);
            if (installAppData != null) {
                installAppData.setFilePath(fileName);
                InstallReminderManager.getInstance().scan(installAppData);
            }
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        activeReported = false;
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        handleDownload(fileName, appName);
        activeReported = false;
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        // The file name and app name are joined with a decoded separator and written to the error
        // log.
        String installedPackage = fileName + StringDecoder.decode("") + appName;
        LogUtils.loge(StringDecoder.decode(""), installedPackage);
    }

    private void handleDownload(String fileName, String appName){
    }
}
