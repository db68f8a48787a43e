/*
 * Holds a named resource together with the config item that owns it, plus a sequence number and a
 * duration that stay zero until their setters run.
 */
package com.belmeno.mgpa.gradish;

public class ResourceItem {
    ResourceConfig.ConfigItem owner;
    String name;
    int sequence;
    int duration;

    public ResourceItem(ResourceConfig.ConfigItem configItem, String name){
        owner = configItem;
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ResourceConfig.ConfigItem getOwner() {
        return owner;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getDuration() {
        return duration;
    }

    public int getSequence() {
        return sequence;
    }
}
