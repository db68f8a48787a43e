/*
 * Installs itself as the default uncaught-exception handler, turns each uncaught throwable's stack
 * trace into text for the reporter, then passes the throwable on, so the usual crash handling
 * still runs.
 */
package com.sybenex.crashreport.ExceptionHandler;

import com.sybenex.crashreport.NCCrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught Java exceptions, stores them as unhandled reports through the reporter (sent on
 * the next start) and hands them on to the handler that was installed before.
 */
public class NCExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler previousHandler;
    private NCCrashReporter crashReporter;

    public boolean Initialize(NCCrashReporter crashReporter)
    {
        this.crashReporter = crashReporter;

        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Checking for itself keeps a second Initialize from storing this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (current != this)
        {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        // Reporting failures are caught and printed so the throwable still reaches the earlier
        // handler.
        try
        {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            crashReporter.UnHandledExceptionString(sw.toString());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        if (previousHandler != null)
        {
            previousHandler.uncaughtException(thread, throwable);
        }
        else
        {
            // With no earlier handler, the thread name and stack trace go to standard error in the
            // default format.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }
}
