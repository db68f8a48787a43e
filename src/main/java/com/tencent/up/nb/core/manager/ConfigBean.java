package com.tencent.up.nb.core.manager;

/**
 * The config of an unpacked bundle (see ResFileManager). path is the unpacked directory, ending
 * with a separator; requireDownload marks an older bundle that is used while a newer one is
 * fetched.
 */
public class ConfigBean {
    public String moduleId = "";
    public String path;
    public String webUrl;
    public String baseEntry;
    public String businessEntry;
    public int miniSdkVersion;
    public int errorCode;
    public boolean requireDownload;

    @Override
    public String toString() {
        return "ConfigBean{moduleId=" + moduleId + ", path=" + path + ", webUrl=" + webUrl
                + ", baseEntry=" + baseEntry + ", businessEntry=" + businessEntry
                + ", miniSdkVersion=" + miniSdkVersion + ", errorCode=" + errorCode
                + ", requireDownload=" + requireDownload + "}";
    }
}
