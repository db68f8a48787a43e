package com.sybenex.crashreport.Net;

/**
 * Statistics of one HTTP request seen on a monitored socket.
 */
public class NCCRSocketStatistics
{
    public String url;
    public String httpMethod;
    public String requestStartTime;
    public String responseEndTime;
    public String responseContentType;
    public int httpStatusCode;
    public long dataOutBytes;
    public long dataInBytes;
}
