/*
 * Preloads the packages listed in the remote packageConfig string one at a time into per-business
 * folders under grobot/preload. downloadBiz starts one entry and onHttpResponse finishes it,
 * advances the shared index and starts the next, so the list is walked as a chain of callbacks
 * rather than a loop. A file that arrives complete is renamed from .temp to .zip, and its url and
 * md5 are saved as default_ preference values, which OtherBusiness.loadExistPack falls back to
 * when no downloaded pair exists. A static flag blocks a new preload while a chain is still
 * running.
 */
package com.tencent.grobot.biz.preload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.grobot.system.Files;
import com.tencent.grobot.system.Fonts;
import com.tencent.grobot.system.HTTPS;
import com.tencent.grobot.system.Threads;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 预加载功能业务
 */
public class PreloadBusiness extends SessionBusiness<PreLoadSession> implements HTTPS.Listener {

    private static final String TAG = "PreloadBusiness";

    private static final String SUFFIX_TEMP = ".temp";
    private static final String SUFFIX_ZIP = ".zip";

    /**
     * Shared by all instances: set when a non-empty list starts, cleared when the list is empty or
     * the index passes its end.
     */
    private static final AtomicBoolean IS_RUNNING = new AtomicBoolean(false);

    /**
     * Index into session.bizList of the entry in progress; onHttpResponse reads it to know which
     * entry just finished.
     */
    private final AtomicInteger pregressIndex = new AtomicInteger(0);


    /**
     * Returns quietly without a context or while a chain is running; a config string that fails to
     * parse is raised as IllegalStateException.
     */
    public static void preload() {
        Context context = AppContexts.host();

        if (context == null) {
            TLog.d(TAG, "open no context");
            return;
        }

        if (IS_RUNNING.get()) {
            TLog.d(TAG, "preload is still running.");
            return;
        }

        final String predata = JNIManager.getStringFromRemote("packageConfig");


        try {
            PreLoadSession session = PreLoadSession.parse(predata);
            PreloadBusiness business = new PreloadBusiness(session);
            business.download();
        } catch (SessionsException ex) {
            throw new IllegalStateException("Preload Failed.");
        }
    }


    public PreloadBusiness(PreLoadSession session) {
        super(session);
    }

    @Override
    public boolean download() {
        // Stays false whatever is scheduled, because the work runs later on the background thread.
        boolean isOK = false;

        final List<PreLoadSession.Biz> bizList = session.bizList;
        if (!bizList.isEmpty()) {
            IS_RUNNING.set(true);
            // The index is reset to 0 on the background thread before the first entry starts; each
            // following entry is started from onHttpResponse.
            Threads.bgThread().post(new Runnable() {
                @Override
                public void run() {
                    pregressIndex.set(0);
                    downloadBiz(bizList.get(pregressIndex.get()));
                }
            });
        } else {
            IS_RUNNING.set(false);
        }


        return isOK;
    }

    @Override
    public void request() {
        //nonsupport the request.
    }

    @Override
    public String tag() {
        return null;
    }

    /**
     * 下载
     *
     * @param biz 业务对象
     */
    private void downloadBiz(PreLoadSession.Biz biz) {
        // An entry missing id, url or md5 is reported as code -1, which records nothing and only
        // moves the chain on to the next entry.
        if (TextUtils.isEmpty(biz.id)
                || TextUtils.isEmpty(biz.url)
                || TextUtils.isEmpty(biz.md5)) {
            onHttpResponse(-1, "");
        } else {
            String filesDir = null;
            // An entry with an oriented value gets its own id_oriented folder, so each orientation
            // keeps a separate copy; onHttpResponse rebuilds the same path to recognise the file.
            final boolean hasOriented = !TextUtils.isEmpty(biz.oriented);
            if (!hasOriented) {
                filesDir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.id);
            } else {
                filesDir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.id + "_" + biz.oriented);
            }
            // Files are named by the md5 of the url, so a changed url downloads under a new name,
            // while the same url finds its earlier zip again.
            String encryId = Encrpyt.md5(biz.url);
            File downlaodZip = new File(filesDir, encryId + SUFFIX_ZIP);
            File downlaodTemp = new File(filesDir, encryId + SUFFIX_TEMP);

            // An existing zip file counts as done and is reported synchronously, which saves it
            // and may start the next entry before this method returns; a directory at that path is
            // deleted and the package downloaded again.
            if (downlaodZip.exists()) {
                if (downlaodZip.isFile()) {
                    onHttpResponse(0, downlaodZip.getAbsolutePath());
                } else {
                    Files.deleteRecursive(downlaodZip);
                    Files.deleteRecursive(downlaodTemp);
                    HTTPS.download(biz.url, downlaodTemp.getAbsolutePath(), this);
                }
            } else {
                // A temp file left by an interrupted download is removed so the new download
                // starts from an empty file.
                if (downlaodTemp.exists()) {
                    Files.deleteRecursive(downlaodTemp);
                }
                HTTPS.download(biz.url, downlaodTemp.getAbsolutePath(), this);
            }

            // The font download runs apart from the package result and only when both font name
            // and font url are given.
            if (!TextUtils.isEmpty(biz.fontName) && !TextUtils.isEmpty(biz.fontUrl)) {
                Context context = AppContexts.host();
                if (context == null) {
                    throw new IllegalStateException("context is null.");
                }
                Fonts.findAndDownloadFont(context, biz.fontName, biz.fontUrl);
            }
        }
    }

    @Override
    public void onHttpResponse(int code, String zipfile) {
        TLog.d(TAG, "download finish, code=" + code);
        // Any non-zero code skips saving, but the index still advances below.
        if (code == 0) {
            int index = pregressIndex.get();
            if (index < session.bizList.size()) {
                PreLoadSession.Biz biz = session.bizList.get(index);
                Context context = AppContexts.host();
                if (context == null) {
                    throw new IllegalStateException("context is null.");
                }
                final boolean hasOriented = !TextUtils.isEmpty(biz.oriented);
                String filesDir = null;
                if (!hasOriented) {
                    filesDir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.id);
                } else {
                    filesDir = Files.getInnerFilesDir("grobot" + File.separator + "preload" + File.separator + biz.id + "_" + biz.oriented);
                }

                String encryId = Encrpyt.md5(biz.url);
                File downlaodZip = new File(filesDir, encryId + SUFFIX_ZIP);
                File downlaodTemp = new File(filesDir, encryId + SUFFIX_TEMP);
                // The reported path decides the case: the zip path means an already complete file,
                // and the temp path means a fresh download that is renamed first. If the rename
                // fails, or the path matches neither, nothing is saved.
                if (downlaodZip.getAbsolutePath().equals(zipfile)) { //正确完整的ZIP
                    //update cache url
                    commitDownloaded(context, biz, hasOriented);
                } else if (downlaodTemp.getAbsolutePath().equals(zipfile)) { //这是完整下载的文件
                    if (downlaodTemp.renameTo(downlaodZip)) {
                        //update cache url
                        commitDownloaded(context, biz, hasOriented);
                    }
                }
            }
        }
        // Every response advances the index, so one failed entry never stops the rest. With three
        // entries, responses move the index from 0 to 1, 2 and 3, and since 3 is not below the
        // size, the third response clears the running flag.
        int index = pregressIndex.incrementAndGet();
        if (index < session.bizList.size()) {
            downloadBiz(session.bizList.get(index));
        } else {
            IS_RUNNING.set(false);
        }
    }


    /**
     * 提交下载缓存得到的资源地址
     *
     * @param context    上下文对象
     * @param biz        业务对象
     * @param hasOriented 是否存在横竖屏切换
     */
    private void commitDownloaded(Context context, PreLoadSession.Biz biz, boolean hasOriented) {
        SharedPreferences.Editor edit = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE)
                .edit();
        String urlKey = null;
        String md5Key = null;
        // Oriented entries add an _<oriented> suffix to both keys, matching the folder split in
        // downloadBiz; OtherBusiness.loadExistPack reads default_url_module_ and
        // default_md5_module_ followed by the module id.
        if (hasOriented) {
            urlKey = "default_url_module_" + biz.id + "_" + biz.oriented;
            md5Key = "default_md5_module_" + biz.id + "_" + biz.oriented;
        } else {
            urlKey = "default_url_module_" + biz.id;
            md5Key = "default_md5_module_" + biz.id;
        }
        edit.putString(urlKey, biz.url);
        edit.putString(md5Key, biz.md5);
        edit.apply();
    }

}
