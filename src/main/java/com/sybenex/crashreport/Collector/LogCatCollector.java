/*
 * Collects log text for a crash report in two ways. collectLogCat runs logcat as a child process,
 * with an optional buffer and the caller's arguments, and keeps only the lines that contain the
 * current process id. collectLogCatFromFile returns the first lines of an existing log file and
 * then deletes that file.
 */
package com.sybenex.crashreport.Collector;

import com.sybenex.crashreport.Utility.DumpFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogCatCollector {
    private static final int DEFAULT_TAIL_COUNT = 100;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * @param command Extra arguments passed to logcat.
     * @param buffer Logcat buffer passed with "-b", or null for the default buffer.
     * @return LogCat lines that contain the current process id.
     */
    public String collectLogCat(String[] command, String buffer) {
        final String processId = Integer.toString(android.os.Process.myPid());

        List<String> cmds = new ArrayList<String>();
        // The arguments go in this order: "logcat", then "-b" and the buffer, then the caller's
        // arguments.
        cmds.add("logcat");

        if(buffer != null) {
            cmds.add("-b");
            cmds.add(buffer);
        }

        List<String> arguments = new ArrayList<String>(Arrays.asList(command));
        final int tailIdx = arguments.indexOf("-t");
        if(tailIdx > -1 && tailIdx < arguments.size() - 1) {
            Integer.parseInt(arguments.get(tailIdx + 1));
        }

        StringBuilder log = new StringBuilder();
        cmds.addAll(arguments);

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // The caller's arguments must make logcat exit (for example "-d" or "-t"), because the
            // reading loop ends only when its output closes.
            process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), DEFAULT_BUFFER_SIZE);

            final Process finalProcess = process;
            // The standard error stream is drained on its own thread so the child process cannot
            // stall on a full error pipe while standard output is being read.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Consume the "stderr"
                        InputStream stderr = finalProcess.getErrorStream();
                        byte[] dummy = new byte[DEFAULT_BUFFER_SIZE];
                        while(stderr.read(dummy) >= 0);

                    } catch (IOException e) { }
                }
            }).start();

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // A line is kept when the process id text appears anywhere in it, so a line that
                // contains those digits for another reason also matches.
                if(line.contains(processId)) {
                    log.append(line + "\r\n");
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return log.toString();
    }

    public String collectLogCatFromFile(String filepath, int lineCount) {

        File logfile = new File(filepath);
        // A missing file gives an empty string and nothing is deleted.
        if(!logfile.exists()) return "";

        InputStream fis = null;
        BufferedReader rd;
        StringBuilder logcat = new StringBuilder();

        try{
            fis = new FileInputStream(filepath);
            rd = new BufferedReader(new InputStreamReader(fis));

            int idx = 0;
            String line;

            while((line = rd.readLine()) != null)
            {
                // A lineCount of 0 or less returns an empty string, and the file is still deleted
                // afterward.
                if(idx >= lineCount) {
                    break;
                }
                logcat.append(line + "\r\n");
                idx++;
            }

            rd.close();
            fis.close();
            // The file is deleted only after a successful read; if an IOException occurs, the file
            // stays and the method returns "".
            logfile.delete();

        } catch(IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // A read that fails partway still closes the file.
            DumpFileUtil.closeQuietly(fis);
        }

        return logcat.toString();
    }


}
