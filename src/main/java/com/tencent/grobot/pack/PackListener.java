package com.tencent.grobot.pack;

/**
 * Told what a pack server answered: code 0 with the pack, or an error code with none.
 * hasUpdate is the server's "forced" (PackLoaderV2) or "isLastPkg" (PackLoaderNB) flag.
 */
public interface PackListener {
    void onReceivePackInfo(IPackLoader loader, int code, PackageInfo info, boolean hasUpdate);
}
