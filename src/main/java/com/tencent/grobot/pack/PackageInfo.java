package com.tencent.grobot.pack;

import android.text.TextUtils;

/**
 * A pack: where it is downloaded from, its file md5, local file name, version and url md5.
 * Two packs are the same pack when their url md5 agree (a pack's url names its contents).
 */
public class PackageInfo {
    public String downloadUrl = "";
    public String fileMD5 = "";
    public String fileName = "";
    public String versionNo = "";
    public String urlMD5 = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackageInfo)) {
            return false;
        }
        PackageInfo other = (PackageInfo) o;
        return TextUtils.equals(urlMD5, other.urlMD5);
    }

    @Override
    public int hashCode() {
        return String.valueOf(urlMD5).hashCode();
    }
}
