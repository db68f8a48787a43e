/*
 * Checks, as a background dispatcher task, whether files listed in a probe config (keyed by MD5)
 * can be found through manufacturer-specific or config-driven sources. It reports the first path
 * found for each file and remembers which source found it, so that source is skipped for 14 days.
 * startProbe runs the sequence: load the encrypted mark cache, build the strategy list, probe
 * every config item, then write the cache back. The marks map is the shared state, used by
 * probeSingleFile, markProbed and the load/save pair, and stored as AES-encrypted Base64 JSON at
 * cacheFilePath.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChannelProbeManager {

    /**
     * Static, so all instances share it; each posted run sets it before any check and this class
     * never clears it, so after the first run, later runs of any instance return immediately.
     */
    private static boolean probing = false;

    public static String cacheFilePath = "";

    static {
        // Resolved once at class load, so the cache path stays fixed for the process.
        cacheFilePath = SdkUtil.getPreDownloadDir() + File.separator + "fileprobe.tmp";
    }

    // 如果某个channel识别到这个md5的文件在手机上存在，就打上标记，避免后续重复探测：
    // "file_md5" --> {"channel": timestamp, ...}
    private final HashMap<String, HashMap<String, Long>> probeMarks = new HashMap<>();

    private ExternalFileSource probeStrategy;

    private final List<ExternalFileSource> probeStrategies = new ArrayList<>(3);

    /**
     * Reference time for the 14-day expiry in loadProbeMarks; it is taken when the instance is
     * created, not when marks are loaded.
     */
    long startTime = System.currentTimeMillis();

    public ChannelProbeManager() {
        // The placeholder key means marks are not loaded yet; loadProbeMarks proceeds only while
        // it is present and its clear() removes it, so the cache file is read at most once per
        // instance, even when reading fails.
        probeMarks.put("unInit", new HashMap<String, Long>());
    }

    /**
     * Records the current time as when this source found the file, creating the per-MD5 map on the
     * first hit; it reaches disk only when saveProbeMarks runs.
     */
    private void markProbed(ConfigHolder.ConfigItem configItem, String manufacturer) {
        synchronized (probeMarks) {
            HashMap<String, Long> marks = probeMarks.get(configItem.fileMd5);
            if (marks == null) {
                marks = new HashMap<>();
            }
            marks.put(manufacturer, System.currentTimeMillis());
            probeMarks.put(configItem.fileMd5, marks);
        }
    }

    private void post(Runnable runnable) {
        MessageDispatcher2.getInstance().post(runnable);
    }

    // 上报探测结果，filePath为"none"时state为"2"，否则为"1"
    private void reportProbe(final String fileName, final String fileMD5, final String filePath, final String channel) {
        String state = ("none".equals(filePath)) ? "2" : "1";
        HashMap<String, String> map = new HashMap<>();
        map.put("fileName", fileName);
        map.put("fileMD5", fileMD5);
        map.put("filePath", filePath);
        // Probe reports always carry action "2"; the map is passed to DeviceInfo.report as built.
        map.put("action", "2");
        map.put("state", state);
        map.put("channel", channel);
        DeviceInfo.report(map);
    }

    /**
     * Rebuilds the strategy list: the built-in source for the lower-cased device manufacturer
     * comes first (three manufacturer names share one source), then each valid config entry whose
     * source reports itself supported, in config order; probeSingleFile tries them in this order.
     */
    private void setupProbes(ArrayList<ConfigHolder.ProbeChannelInfo> externalChannels) {
        probeStrategies.clear();
        switch (DeviceUtil.getProductManufacture().toLowerCase()) {
            case "xiaomi":
                probeStrategy = new XiaomiProbe();
                break;
            case "oppo":
            case "oneplus":
            case "realme":
                probeStrategy = new OppoFamilyProbe();
                break;
            case "vivo":
                probeStrategy = new VivoProbe();
                break;
            case "huawei":
                probeStrategy = new HuaweiPreFileProvider();
                break;
            default:
                break;
        }
        // With no manufacturer match and no earlier assignment the field stays null, and only
        // config-driven sources are added.
        if (probeStrategy != null) {
            probeStrategies.add(probeStrategy);
        }
        for (ConfigHolder.ProbeChannelInfo info : externalChannels) {
            if (info == null || !info.isValid()) {
                continue;
            }
            CommonFileMover strategy = CommonFileMover.fromConfig(info);
            if (strategy.isSupported()) {
                probeStrategies.add(strategy);
            }
        }
    }

    /**
     * Replaces the in-memory marks with the decrypted cache, dropping each entry older than 14
     * days and each MD5 left with no entries; an exception is logged and keeps whatever was loaded
     * up to that point.
     */
    private void loadProbeMarks() {
        try {
            if (!probeMarks.containsKey("unInit")) return;
            synchronized (probeMarks) {
                probeMarks.clear();
                String encryptedJson = FileUtil.readFile(cacheFilePath);
                if (StringUtil.isEmpty(encryptedJson)) {
                    return;
                }
                String plainTest = AESUtil.decryptFromBase64(encryptedJson, MGPANative.getKey());
                JSONObject rootObject = new JSONObject(plainTest);
                Iterator<String> iterator = rootObject.keys();
                while (iterator.hasNext()) {
                    String fileMd5 = iterator.next();
                    HashMap<String, Long> hashMap = new HashMap<>();
                    JSONObject channelObject = rootObject.optJSONObject(fileMd5);
                    if (channelObject == null) continue;
                    Iterator channelIterator = channelObject.keys();
                    while (channelIterator.hasNext()) {
                        String channel = (String) channelIterator.next();
                        long ts = channelObject.getLong(channel);
                        // 1000*3600*24 = 86,400,000 ms fits in an int, and times 14L gives
                        // 1,209,600,000 ms as a long; a mark from 15 days before startTime is
                        // skipped, so that source probes the file again.
                        if (startTime - ts > 1000 * 3600 * 24 * 14L) {
                            LogUtil.d("ChannelProbe", "[loadProbeMarks]: channel: " + channel + " 刷新时间");
                            continue;
                        }
                        hashMap.put(channel, ts);
                    }
                    if (!hashMap.isEmpty()) {
                        probeMarks.put(fileMd5, hashMap);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("[loadProbeMarks]", e);
        }
    }

    /**
     * Tries sources in list order, skipping those already marked for this MD5 and those not
     * supported; the first path that is neither empty nor "none" is reported and marked, and no
     * further sources are tried. The marks are read once before the loop.
     */
    public void probeSingleFile(ConfigHolder.ConfigItem configItem) {
        LogUtil.d("ChannelProbe", "[probeSingleFile]: " + configItem.fileName + "  " + configItem.fileMd5);
        try {
            HashMap<String, Long> marks = probeMarks.get(configItem.fileMd5);
            final String fileFd5 = configItem.fileMd5;
            final String fileName = configItem.fileName;
            for (ExternalFileSource strategy : probeStrategies) {
                if (marks != null && marks.containsKey(strategy.getManufacturer())) {
                    LogUtil.d("ChannelProbe", "[probeSingleFile]: hadProbe：" + configItem.fileName + " in " + strategy.getManufacturer());
                    continue;
                }
                if (!strategy.isSupported()) continue;
                final String filePath = strategy.getFilePath(fileFd5, fileName);
                // An empty or "none" path means this source did not find the file; nothing is
                // reported or marked, so the next run probes it again.
                if (StringUtil.isEmpty(filePath)) continue;
                if ("none".equals(filePath)) continue;
                reportProbe(fileName, fileFd5, filePath, strategy.getManufacturer());
                markProbed(configItem, strategy.getManufacturer());
                return;
            }
        } catch (Exception e) {
            LogUtil.error("[probeSingleFile]", e);
        }
    }

    public void startProbe() {
        // Runs on the dispatcher thread, so the caller returns at once.
        post(new Runnable() {

            @Override
            public void run() {

                if (probing) return;
                probing = true;

                try {
                    ProbeConfigHolder configHolder = ProbeConfigHolder.getInstance();
                    if (!configHolder.isValid()) {
                        return;
                    }
                    ConfigHolder holder = configHolder.getConfig();
                    if (holder == null) return;
                    HashMap<String, ConfigHolder.ConfigItem> configItems = holder.configItems;
                    if (configItems == null || configItems.isEmpty()) return;
                    // Marks must be loaded before probing so files already found are skipped, and
                    // saved afterwards so new hits persist; the early returns above skip both
                    // steps.
                    loadProbeMarks();
                    setupProbes(holder.probeChannels);

                    for (String fileMd5 : configItems.keySet()) {
                        ConfigHolder.ConfigItem configItem = configItems.get(fileMd5);
                        if (configItem == null) {
                            continue;
                        }
                        probeSingleFile(configItem);
                    }

                    saveProbeMarks();
                } catch (Throwable e) {
                    LogUtil.error("[ChannelPDProbe]", e);
                }
            }
        });
    }

    /**
     * Serialises each MD5 with its source-to-timestamp map (an unInit placeholder too, if called
     * before loading), deletes the old file, then writes the encrypted text; a failure after the
     * delete leaves no cache file.
     */
    public void saveProbeMarks() {
        try {
            JSONObject rootObject = new JSONObject();
            for (String fileMd5 : probeMarks.keySet()) {
                HashMap<String, Long> hashMap = probeMarks.get(fileMd5);
                if (hashMap == null) continue;
                JSONObject jsonObject = new JSONObject();
                for (String channel : hashMap.keySet()) {
                    jsonObject.put(channel, hashMap.get(channel));
                }
                rootObject.put(fileMd5, jsonObject);
            }
            if (FileUtil.isFileExsits(cacheFilePath)) {
                FileUtil.deleteFile(cacheFilePath);
            }
            String encryptedJson = AESUtil.encryptToBase64(rootObject.toString(), MGPANative.getKey());
            FileUtil.saveFile(cacheFilePath, encryptedJson);
        } catch (Exception e) {
            LogUtil.error("[saveProbeMarks]", e);

        }
    }
}
