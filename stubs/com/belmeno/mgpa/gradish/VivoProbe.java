package com.belmeno.mgpa.gradish;

/**
 * Stand-in for the vivo app store's pre-download provider (its protocol is not in the code and the
 * store is not on this machine): not supported, so probing goes on with the configured channels.
 */
public class VivoProbe implements ExternalFileSource {
    @Override
    public String getManufacturer() {
        return "vivo";
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String getFilePath(String md5, String fileName) {
        return "none";
    }
}
