/*
 * Thin static wrappers over android.util.Log. Each writes the message at the named level under one
 * shared tag and returns Log's result, the number of bytes written.
 */
package com.sybenex.crashreport;

import android.util.Log;

public class NCCRLogManager 
{
    /**
     * Public and non-final, so assigning it changes the tag used by every later call.
     */
    public static  String tag = "[NCCR]";
    
    
    static public int v(String strMessage) 
    {
        // The -1 starting value is always replaced by Log's return value.
        int nResult = -1;
        
         
        nResult = Log.v(tag, strMessage);
        
        return nResult;
    }
    
    static public int d(String strMessage) 
    {
        int nResult = -1;
        
        
        nResult = Log.d(tag, strMessage);
        
        return nResult;
    }
    
    static public int i(String strMessage) 
    {
        int nResult = -1;
        
        
        nResult = Log.i(tag, strMessage);
        return nResult;
    }
    
    static public int w(String strMessage) 
    {
        int nResult = -1;
        
        
        nResult = Log.w(tag, strMessage);
        return nResult;
    }
    
    static public int e(String strMessage) 
    {
        int nResult = -1;
        
        
        nResult = Log.e(tag, strMessage);
        
        return nResult;
    }
    
}
