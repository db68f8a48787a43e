package com.belmeno.mgpa.gradish;

import java.util.List;

/**
 * A place on the phone (an app store's or a configured provider) that may already hold a file
 * the game would download. getFilePath answers "none" when it has no copy.
 */
public interface ExternalFileSource {
    String TAG = Constants.TAG + "-PreDownload";

    /** The channel name the probe marks and reports use. */
    String getManufacturer();

    boolean isSupported();

    String getFilePath(String md5, String fileName);

    default void onUpdateStateChanged(String fileMd5, boolean fromLocal, String channel) {
    }

    default void reportResAction(boolean begin) {
    }

    default void submitUpdateResult(boolean success) {
    }

    default boolean supportsFileList(List<String> fileNames) {
        return false;
    }

    default void reportDownloadResult(String fileMD5, boolean fromLocal, String fromChannel) {
    }

    default void setPreDownloadEnabled(boolean enabled) {
    }

    default void setCleanupEnabled(boolean enabled) {
    }

    default boolean deleteFiles(List<String> downloadIds) {
        return false;
    }
}
