/*
 * Holds the string keys for network-request, crash and system-info fields, plus an enum that
 * numbers system-info kinds so an int can be mapped back to a kind. The constants are grouped by
 * prefix: NET_* for network reporting; section names APP, CRASH, OS, SESSION and SYSTEM, each
 * followed by its own keys; then SYSTEM_* for device details. All keys are static final strings
 * that callers read directly.
 */
package com.sybenex.crashreport.Collector;

public final class DefinedField {
    /**
     * NET_SYSTEM and NET_REQUEST hold the same strings as SYSTEM and CRASH_NETWORKRQS below. The
     * two groups can't be told apart by value, so compare by the constant used, not by the string
     * it holds.
     */
    public static final String NET_SYSTEM = "system";
    public static final String NET_REQUEST = "network_requests";
    public static final String NET_SYSTEM_APPID = "appId";
    public static final String NET_SYSTEM_APPVERSION = "appVersion";
    public static final String NET_SYSTEM_APPBUILD = "appBuild";
    public static final String NET_SYSTEM_DEVICEID = "deviceId";
    public static final String NET_SYSTEM_DEVICE = "device";
    public static final String NET_SYSTEM_OSNAME = "osName";
    public static final String NET_SYSTEM_OSVERSION = "osVersion";
    public static final String NET_SYSTEM_OSLOCALE = "osLocale";
    public static final String NET_SYSTEM_VMTYPE = "vmType";
    public static final String NET_SYSTEM_ISWIFIENABLED= "isWifiEnabled";
    public static final String NET_SYSTEM_NETWORKCARRIERS= "networkCarriers";
    /**
     * These request keys match the CRASH_NETWORKRQ_* keys further down string for string; for
     * example, NET_REQUEST_URL and CRASH_NETWORKRQ_URL are both "url". Renaming one without the
     * other makes the two sets diverge.
     */
    public static final String NET_REQUEST_URL = "url";
    public static final String NET_REQUEST_HTTPMETHOD = "httpMethod";
    public static final String NET_REQUEST_RESPONSECONTENTTYPE = "responseContentType";
    public static final String NET_REQUEST_HTTPSTATUSCODE = "httpStatusCode";
    public static final String NET_REQUEST_REQUESTSTARTTIME = "requestStartTime";
    public static final String NET_REQUEST_RESPONSEENDTIME = "responseEndTime";
    public static final String NET_REQUEST_DATAINBYTES = "dataInBytes";
    public static final String NET_REQUEST_DATAOUTBYTES = "dataOutBytes";

    /**
     * Short strings recur across groups: APP_VERSION and OS_VERSION are both "version", and
     * MODEL_NAME equals NET_SYSTEM_DEVICE ("device"). A lookup by string alone can't tell which
     * constant a key came from.
     */
    public static final String APP  = "app";
    public static final String CRASH  = "crash";
    public static final String OS  = "os";
    public static final String SESSION   = "session";
    public static final String SYSTEM   = "system";
    public static final String CRASH_DATA = "data";
    public static final String APP_ID = "appId";
    public static final String APP_VERSION = "version";
    public static final String APP_BUILD = "build";
    public static final String APP_PLATFORMID = "platformId";
    public static final String APP_EXTRA = "extra";
    public static final String CRASH_ISHANDLED = "isHandled";
    public static final String CRASH_TIME = "crashTime";
    public static final String CRASH_LOG = "log";
    public static final String CRASH_LASTACTIVITY = "lastActivity";
    public static final String CRASH_BREADCRUMBS = "breadcrumbs";
    public static final String CRASH_NETWORKRQS = "network_requests";
    public static final String CRASH_DATATYPE = "dataType";
    public static final String CRASH_VERSION = "nccrVersion";
    public static final String CRASH_BREADCRUMBS_TIME = "time";
    public static final String CRASH_BREADCRUMBS_LOG = "breadcrumb";
    public static final String CRASH_BREADCRUMBS_TYPE = "type";
    public static final String CRASH_NETWORKRQ_URL = "url";
    public static final String CRASH_NETWORKRQ_CONTENTTYPE = "responseContentType";
    public static final String CRASH_NETWORKRQ_STATUS = "httpStatusCode";
    public static final String CRASH_NETWORKRQ_STARTTIME = "requestStartTime";
    public static final String CRASH_NETWORKRQ_ENDTIME = "responseEndTime";
    public static final String CRASH_NETWORKRQ_DATAIN = "dataInBytes";
    public static final String CRASH_NETWORKRQ_DATAOUT = "dataOutBytes";
    public static final String CRASH_NETWORKRQ_METHOD = "httpMethod";
    public static final String MODEL_NAME = "device";
    public static final String OS_NAME = "name";
    public static final String OS_LOCALE = "locale";
    public static final String OS_VERSION = "version";
    public static final String OS_VM_TYPE = "vmType";
    public static final String OS_KERNEL_VERSION = "kernelVersion";
    public static final String SESSION_USERID = "userId";
    public static final String SESSION_APPSTARTTIME = "appStartTime";
    public static final String SESSION_DEVICEID = "deviceId";
    public static final String SESSION_LOGINTYPE = "loginType";
    public static final String SESSION_EXECUTIONID= "nccrExecutionId";

    /**
     * The SYSTEM_NET_WIFI_* and SYSTEM_NET_MOBILENET_* keys reuse "available", "connected" and
     * "failover". Those pairs have identical strings, and only the constant names distinguish
     * them.
     */
    public static final String SYSTEM_TIMEZONE = "timeZone";
    public static final String SYSTEM_SDSPACETOTAL = "sdSpaceTotal";
    public static final String SYSTEM_SDSPACEFREE = "sdSpaceFree";
    public static final String SYSTEM_DISKSPACETOTAL = "diskSpaceTotal";
    public static final String SYSTEM_DISKSPACEFREE = "diskSpaceFree";
    public static final String SYSTEM_MEMORYTOTAL = "memoryTotal";
    public static final String SYSTEM_MEMORYUSAGE = "memoryUsage";
    public static final String SYSTEM_ORIENTATION = "deviceOrientation";
    public static final String SYSTEM_ORIENTATION_UI = "uiOrientation";
    public static final String SYSTEM_NET = "net";
    public static final String SYSTEM_BATTERY = "battery";
    public static final String SYSTEM_CPU = "cpu";
    public static final String SYSTEM_CPU_SUPPORTED_ABIS = "supportedAbis";
    public static final String SYSTEM_CPU_ARCH = "arch";
    public static final String SYSTEM_CPU_CORES = "cores";
    public static final String SYSTEM_CPU_DESC = "desc";
    public static final String SYSTEM_NET_IPLIST = "ipList";
    public static final String SYSTEM_NET_AIRPLANE = "airplaneMode";
    public static final String SYSTEM_NET_WIFI = "wifi";
    public static final String SYSTEM_NET_MOBILENET = "mobileNetwork";
    public static final String SYSTEM_NET_WIFI_AVAILABLE = "available";
    public static final String SYSTEM_NET_WIFI_CONNECTED = "connected";
    public static final String SYSTEM_NET_WIFI_FAILOVER = "failover";
    public static final String SYSTEM_NET_MOBILENET_CARRIERS = "carriers";
    public static final String SYSTEM_NET_MOBILENET_AVAILABLE = "available";
    public static final String SYSTEM_NET_MOBILENET_CONNECTED = "connected";
    public static final String SYSTEM_NET_MOBILENET_CONNECTING= "connecting";
    public static final String SYSTEM_NET_MOBILENET_ROAMING = "roaming";
    public static final String SYSTEM_NET_MOBILENET_FAILOVER = "failover";

    /**
     * Numbers each kind of system-info value from 0 to 28 with no gaps and in declaration order,
     * so each code equals the constant's ordinal(). Adding or reordering constants must keep codes
     * unique, since Convert returns the first match.
     */
    public static enum SYSTEM_INFO_TYPE
    {
        MODEL(0),

        SYSTEM_OS_NAME(1),
        SYSTEM_OS_VERSION(2),
        SYSTEM_OS_LOCALE(3),
        CPU_ARCH(4),
        CPU_SUPPORTED_ABIS(5),
        CPU_CORES(6),
        CPU_DESC(7),
        NET_IPLIST(8),
        NET_WIFI_AVAILABLE(9),
        NET_WIFI_CONNECTED(10),
        NET_WIFI_FAILOVER(11),
        NET_MOBILE_CARRIERS(12),
        NET_MOBILE_ABAIABLE(13),
        NET_MOBILE_CONNECTED(14),
        NET_MOBILE_CONNECTING(15),
        NET_MOBILE_ROAMING(16),
        NET_MOBILE_FAILOVER(17),
        NET_MOBILE_AIRPLANE(18),
        ORIENTATION_DEVICE(19),
        ORIENTATION_UI(20),

        /**
         * Numbering continues at 21 after ORIENTATION_UI at 20, so the sequence stays gapless up
         * to TIMEZONE at 28.
         */
        MEMORY_USAGE(21),
        MEMORY_TOTAL(22),
        DISKSPACE_FREE(23),
        DISKSPACE_TOTAL(24),
        SDSPACE_FREE(25),
        SDSPACE_TOTAL(26),
        BATTERY(27),
        TIMEZONE(28);

        /**
         * Numeric code set by the constructor, read through getValue and matched by Convert.
         */
        private int _value;

        SYSTEM_INFO_TYPE(int value)
        {
            this._value = value;
        }

        /**
         * Maps a numeric code back to its constant by scanning values() in declaration order and
         * stopping at the first code that matches. For example, Convert(4) returns CPU_ARCH, while
         * Convert(29) or Convert(-1) finds nothing and returns null, so callers must check for
         * null before using the result.
         */
        public static SYSTEM_INFO_TYPE Convert(int value)
        {
            SYSTEM_INFO_TYPE typeCheck = null;

            int nCount = SYSTEM_INFO_TYPE.values().length;

            for(int i = 0 ; i < nCount ; i++)
            {
                if(SYSTEM_INFO_TYPE.values()[i].getValue() == value )
                {
                    typeCheck = SYSTEM_INFO_TYPE.values()[i];
                    break;
                }
            }

            return typeCheck;
        }

        /**
         * Returns the assigned code, not ordinal(). The two agree here only because the codes run
         * 0 to 28 in declaration order.
         */
        public int getValue()
        {
            return _value;
        }
    }
}
