package com.belmeno.mgpa.gradish;

/**
 * Resource config; ResourceItem only names its item type.
 */
public class ResourceConfig {
    public static class ConfigItem {
    }
}
