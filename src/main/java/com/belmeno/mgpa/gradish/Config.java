package com.belmeno.mgpa.gradish;

/**
 * Vendor service settings from the cloud: client data (the vivo permission code) and server data
 * (the vivo game flags).
 */
public class Config {
    private final String clientData;
    private final String serverData;

    public Config(String clientData, String serverData) {
        this.clientData = clientData;
        this.serverData = serverData;
    }

    public String getClientData() {
        return clientData;
    }

    public String getServerData() {
        return serverData;
    }
}
