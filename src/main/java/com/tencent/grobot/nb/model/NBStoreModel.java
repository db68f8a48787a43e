package com.tencent.grobot.nb.model;

/**
 * One value a page stored, with its time.
 */
public class NBStoreModel {
    public long timestamp;
    public String value;
}
