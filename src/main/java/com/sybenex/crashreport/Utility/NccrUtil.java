package com.sybenex.crashreport.Utility;

import java.util.UUID;

public class NccrUtil
{
    /**
     * Random UUID text with dashes; callers that need a bare id strip the "-".
     */
    public static String GetUUID()
    {
        return UUID.randomUUID().toString();
    }
}
