/*
 * Holds a message's source and its text payload, both fixed at construction.
 */
package com.belmeno.mgpa.gradish;

public class DispatchMessage {
    public final MessageSource source;
    public final String data;

    public DispatchMessage(MessageSource source, String data) {
        this.source = source;
        this.data = data;
    }
}
