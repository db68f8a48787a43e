/*
 * Compile-time switches. As static final booleans they are inlined into callers, so changing one
 * requires rebuilding the code that reads it.
 */
package com.sybenex.crashreport;

public final class DevMode
{
    public static final boolean ON                          = true;
    
    public static final boolean FOR_AUTO_TEST              = false;
    public static final boolean APPLY_NCCR_LOG             = true;    
    public static final boolean WITHOUT_JNI                 = false;

    public static final boolean USE_EXTERNAL_FILES_DIR      = false;
 }
