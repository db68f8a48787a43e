/*
 * Central constants for the crash reporter: server endpoints, timing intervals, size limits,
 * shared-preference file and key names, file extensions, property names, and two enums with
 * numeric codes. Most values are static final. The server URL, the four report URLs, appID, the
 * network-monitor send interval and the property names are plain static fields that other code can
 * reassign at runtime.
 */
package com.sybenex.crashreport;

public final class Config
{    
    /**
     * The report URLs below are built from this field once, during class initialization. Assigning
     * a new server afterwards leaves them pointing at the old one unless they are reassigned too.
     */
    public static String NCCFG_URL_SERVER = "https://report-api.example";
    
    

    public static  String appID = "";

    public static final String NCCFG_APP_ID = "YOUR_APP_ID";
    public static final String NCCFG_DEFAULT_APP_ID = "NCCR AppId";
    public static final String NCCFG_DEFAULT_URL = "NCCR Server Url";
       
    public static final String NCCFG_SESRVER_VER = "/cr/v1.0/";
    /**
     * Each report URL is the server + NCCFG_SESRVER_VER + a path. For example, the crash URL ends
     * in "/cr/v1.0/crash" and the sync URL in "/cr/v1.0/crash-sync".
     */
    public static String NCCFG_URL_CRASH_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash"; 
    public static String NCCFG_URL_CRASH_REPORT_SYNC = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "crash-sync"; 
    public static String NCCFG_URL_RUNINFO_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "run-info";
    public static String NCCFG_URL_NETMONITOR_REPORT = NCCFG_URL_SERVER + NCCFG_SESRVER_VER + "net-log"; 
    
    public static final int    NCCFG_SEND_REPORT_INTERVAL            = 500;
    /**
     * Evaluates to 240,000; unlike the neighbouring intervals, it is not final.
     */
    public static  int    NCCFG_SEND_NETWORKMONITOR_INTERVAL = 1000*60*4;
 
    /**
     * 1000*60*30 evaluates to 1,800,000.
     */
    public static final int    NCCFG_SERVER_PROPERTY_INTERVAL     = 1000*60*30;
    
    public static final int    NCCFG_CONNECT_TIMEOUT       = 500;  
    
    public static final String NCCFG_WORKFOLDER_NAME         = "app_info";
    
    public static final String NCCFG_SHARED_PREFERENCES      = "nccrPref";
    public static final String NCCFG_SPKEY_APPID             = "nccrPref_appID";
    public static final String NCCFG_SPKEY_DEVICEID          = "nccrPref_did";     
    public static final String NCCFG_SPKEY_STARTTIME         = "nccrPref_startTime";  
    public static final String NCCFG_SPKEY_EXECUTIONID       = "nccrPref_executionID";    
    public static final String NCCFG_SPKEY_APPVERSION_UPDATE = "nccrPref_appVersion_update";
    public static final String NCCFG_SPKEY_APPBUILDNUM_UPDATE= "nccrPref_appBuildNumber_update";
    public static final String NCCFG_SPKEY_APPVERSION_EXC    = "nccrPref_appVersion_Excute";
    public static final String NCCFG_SPKEY_APPBUILDNUM_EXC   = "nccrPref_appBuildNumber_Excute";    
    public static final String NCCFG_SPKEY_OSLOCALE          = "nccrPref_osLacale";  
    public static final String NCCFG_SPKEY_OSVERSION         = "nccrPref_osVersion";           
    public static final String NCCFG_SPKEY_VMTYPE            = "nccrPref_vmtype";       
    public static final String NCCFG_SPKEY_EXTRADATA         = "nccrPref_extraData";       
    
    /**
     * Some extensions carry a leading dot (".logcat", ".serverlog", ".netrp") and others don't
     * ("dmp", "gz", "tmp"). Code appending one to a file name must add the dot only for the
     * latter.
     */
    public static final String  NCCFG_CRASHDUMP_EXT           = "dmp";
    public static final String  NCCFG_CRASHDUMPINFO_EXT       = "dumprp";
    public static final String  NCCFG_RUNINFO_EXT             = "runrp";
    public static final String  NCCFG_LOGCAT_EXT              = ".logcat";
    public static final String  NCCFG_SERVERLOG_EXT           = ".serverlog";
    public static final String  NCCFG_STACKTRACEINFO_EXT      = "tracerp";    
    public static final String  NCCFG_NET_MONITOR_FILE        = "NetMonitor.netrp";
    public static final String  NCCFG_NET_MONITOR_FILE_EXT    = ".netrp";
    public static final String  NCCFG_GZIP_EXT                = "gz";
    public static final String  NCCFG_TMPFILE_EXT             = "tmp";
    
    public static String NCCR_PROPERTIES_DISABLENCCR     = "disableNccr"; 
    public static String NCCR_PROPERTIES_SAMPLING        = "samplingRate";
    public static String NCCR_PROPERTIES_EXCEPTION_SAMPLING = "handledExceptionSamplingRate";
    public static String NCCR_PROPERTIES_NETLOG_SAMPLING = "netLogSamplingRate";
    public static String NCCR_PROPERTIES_ISLIVE          = "isLive";
    public static String NCCR_PROPERTIES_NETMONITOR    = "enableNetLog";  
     
     
    public static final int    NCCFG_LOGCAT_LIMIT     = 2000;
    /**
     * 20*1000*1000 is 20,000,000, a decimal figure, not 20*1024*1024 (20,971,520).
     */
    public static final int    NCCFG_DUMP_SIZE_LIMIT     = 20*1000*1000; 
    public static final int NCCFG_NETWORKREQUEST_MAX = 5;
    public static final int    NCCFG_NETWORKMONITOR_MAX = 200;
    public static final int NCCFG_SAVE_NETWORKREQUEST_INTERVAL = 1000 * 10;
     

    public static final int    NCCFG_BREADCRUMS_MAX = 200;  
    public static final int    NCCFG_BREADCRUMB_STRING_MAX = 240;  
    
    /**
     * Evaluates to 5,000; NCCFG_EXCEPTION_INTERVAL below evaluates to 30,000.
     */
    public static final int      NCCFG_ANR_TIMEOUT    = 1000 * 5;  
    public static final int     NCCFG_EXCEPTION_INTERVAL  = 1000 * 30;
    
    /**
     * These are long, but each product is computed in int and then widened. 1000*1/2 runs left to
     * right as 1000/2 and yields 500, so NCCFG_VMTYPE_INTERVAL is 500 while the time limit is
     * 5,000.
     */
    public static final long  NCCFG_VMTYPE_TIMELIMIT       = 1000*5;
    public static final long  NCCFG_VMTYPE_INTERVAL        = 1000*1/2;
    public static final long  NCCFG_VMTYPE_INCINTERVALRATE = 2;
    
    /**
     * Three states with codes 0 (ERROR), 1 (TRUE) and 2 (FALSE). For example, Convert(1) gives
     * TRUE and Convert(3) gives null.
     */
    public enum EXCUTE_VM_MODE
    {
        ERROR   (0x00000000),    
        TRUE    (0x00000001),
        FALSE   (0x00000002);
        
        private final long value;
        
        private EXCUTE_VM_MODE(final long newValue)
        {
            value = newValue;
        }
    
        /**
         * Scans values() in order and returns the first constant whose code matches, or null when
         * none does. A caller must therefore handle null separately from ERROR.
         */
        public static EXCUTE_VM_MODE Convert(long value)
        {            
            EXCUTE_VM_MODE typeCheck = null;  
    
            int nCount = EXCUTE_VM_MODE.values().length;
            
            for(int i = 0 ; i < nCount ; i++)
            {
                if(EXCUTE_VM_MODE.values()[i].getValue() == value )
                {
                    typeCheck = EXCUTE_VM_MODE.values()[i];
                    break;
                }
            }
    
            return typeCheck;
        }        
        
        public long getValue() { return value; }
        
    }
    
    /**
     * Codes are not contiguous: unknown is 0, real is 1, the remaining kinds run from 0x0A to 0x14
     * (10 to 20), and NotYetAdded is 10000. A code such as 5 or 21 therefore converts to null
     * rather than to unknown.
     */
    public enum VM_TYPE
    {
        unknown             (0x00000000),
        real                (0x00000001),
        nox                 (0x0000000A),
        momo                (0x0000000B),
        memu                (0x0000000C),
        bluestack           (0x0000000D),
        remix               (0x0000000E),
        androvm             (0x0000000F),
        windroye            (0x00000010),
        genymotion          (0x00000011),
        ttvm                (0x00000012),
        vmware              (0x00000013),
        vbox                (0x00000014),
        
        NotYetAdded(10000);
        
        private final long value;
        
    
        
        private VM_TYPE(final long newValue)
        {
            value = newValue;
        }
    
        public static VM_TYPE Convert(long value)
        {        
            VM_TYPE typeCheck = null;
    
            int nCount = VM_TYPE.values().length;
            
            for(int i = 0 ; i < nCount ; i++)
            {
                if(VM_TYPE.values()[i].getValue() == value )
                {
                    typeCheck = VM_TYPE.values()[i];
                    break;
                }
            }
    
            return typeCheck;
        }
        
        public long getValue() { return value; }
    }    

}
