/*
 * Converts crash dump files in a folder into report files and uploads stored report files.
 * ChangeDumpFileToReport takes the newest dump and reads it as Base64 through readBytesFromDump.
 * It then fills the NCCRCollector with times, dump data and reporter state, writes a .tmp report,
 * renames it to .dumprp and finally deletes the folder's .logcat files. run, on whatever thread
 * runs this Runnable, walks the configured folder and starts one ReportSenderHttp thread per
 * report file, picking the endpoint from the file name and sleeping interval milliseconds between
 * files. Files it does not recognize are deleted.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs.BREADCRUMB_TYPE;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Collector.NCCRCollector.CRASHDATA_TYPE;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.DumpFileUtil;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class StoredReportSender implements Runnable {
    private String folderPath;
    private NCCRCollector collector;
    /**
     * Milliseconds passed to Thread.sleep after each regular file that run visits.
     */
    private int interval;
    /**
     * Forwarded unchanged to every ReportSenderHttp that run starts.
     */
    private boolean deleteAfterSend;
    private NCCrashReporter crashReporter;

    public StoredReportSender(String folderPath, NCCRCollector collector, int interval, boolean deleteAfterSend, NCCrashReporter crashReporter) {
        this.folderPath = folderPath;
        this.collector = collector;
        this.interval = interval;
        this.deleteAfterSend = deleteAfterSend;
        this.crashReporter = crashReporter;
    }

    /**
     * Does not wait for the thread, so several uploads can be in flight at once while run keeps
     * scanning.
     */
    private void SendReportFile(String targetUri, String filePath, boolean deleteAfterSend, NCCrashReporter crashReporter) {
        ReportSenderHttp sender = new ReportSenderHttp(targetUri, filePath, deleteAfterSend);
        Thread thread = new Thread(sender);
        thread.start();
    }

    /**
     * Returns the whole dump as Base64, or null. The result is null when the file is null, empty,
     * at least 20,000,000 bytes, fails to read, or fails to encode. The empty, oversized, read-failure and
     * encode-failure cases also record exception info through the reporter.
     */
    private String readBytesFromDump(File dumpFile) {
        // Holds the top frame of a caught exception for the breadcrumb text; it stays empty when
        // the trace has no frames.
        String stackTrace = "";

        if (dumpFile == null)
            return null;

        // The buffer is sized to the length taken before opening, so readFully must fill exactly
        // that many bytes; for an empty file it reads nothing and succeeds, and the size check
        // below rejects it.
        int length = (int) dumpFile.length();
        byte[] bytes = new byte[length];

        DataInputStream in = null;
        boolean readDone = false;
        
        // 발생하는 예외처리는 내부에서 처리합니다.
        try {
            in = new DataInputStream(new FileInputStream(dumpFile));
            // If the file turns out shorter than length, readFully throws EOFException, which the
            // IOException branch handles.
            in.readFully(bytes);
            readDone = true;
            in.close();
        } catch (FileNotFoundException e) {
            NCCRLogManager.e("FileNotFoundException예외가 발생하였습니다");
            e.printStackTrace();

            StackTraceElement[] stackTraceArray = e.getStackTrace();

            if (e.getStackTrace() != null && stackTraceArray.length > 0) {
                stackTrace = e.getStackTrace()[0].toString();
            }

            crashReporter.LeaveBreadCrumb(String.format("Dump FileNotFoundException/%s(%s)", e.getMessage(), stackTrace), BREADCRUMB_TYPE.NCCR_INFO);
        } catch (IOException e) {
            NCCRLogManager.e("IOException 예외가 발생하였습니다");
            e.printStackTrace();

            StackTraceElement[] stackTraceArray = e.getStackTrace();

            if (e.getStackTrace() != null && stackTraceArray.length > 0) {
                stackTrace = e.getStackTrace()[0].toString();
            }

            crashReporter.LeaveBreadCrumb(String.format("Dump IOException/%s(%s)", e.getMessage(), stackTrace), BREADCRUMB_TYPE.NCCR_INFO);
        } catch (Exception e) {
            NCCRLogManager.e("ReadBytesFromDump : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();

            StackTraceElement[] stackTraceArray = e.getStackTrace();

            if (e.getStackTrace() != null && stackTraceArray.length > 0) {
                stackTrace = e.getStackTrace()[0].toString();
            }

            crashReporter.LeaveBreadCrumb(String.format("Dump %s/%s(%s)", e.getClass().getSimpleName(), e.getMessage(), stackTrace), BREADCRUMB_TYPE.NCCR_INFO);
        } finally {
            DumpFileUtil.closeQuietly(in);
        }

        // The size checks run after the read, so an oversized file is still allocated and read in
        // full before it is rejected; e.g. a 25,000,000-byte dump is loaded and then refused.
        if (length == 0) {
            crashReporter.LeaveBreadCrumb(String.format("Dump data size 0.(%s|len=%d|exists=%s|read=%s)",
                    dumpFile.getName(), dumpFile.length(), String.valueOf(dumpFile.exists()), String.valueOf(dumpFile.canRead())), BREADCRUMB_TYPE.NCCR_INFO);
            crashReporter.SaveExceptionInfo("Crash occurred, but failed to generate crash dump.", false, NccrUtil.GetUUID());
            return null;
        } else if (length >= 20000000) {
            crashReporter.LeaveBreadCrumb(String.format("Dump data size %d.(%s|len=%d|exists=%s|read=%s)",
                    length, dumpFile.getName(), dumpFile.length(), String.valueOf(dumpFile.exists()), String.valueOf(dumpFile.canRead())), BREADCRUMB_TYPE.NCCR_INFO);
            crashReporter.SaveExceptionInfo(String.format("Crash dump exceeds size limit. Dimp size: %d", length), false, NccrUtil.GetUUID());
            return null;
        }

        // Reached only for sizes from 1 to 19,999,999 bytes whose read failed; the catch block has
        // already left a breadcrumb.
        if (!readDone) {
            crashReporter.SaveExceptionInfo("Crash occurred, but failed to generate crash dump.", false, NccrUtil.GetUUID());
            return null;
        }

        String encoded = DumpFileUtil.EncodeBase64(bytes);

        if (encoded == null) {
            crashReporter.LeaveBreadCrumb(String.format("Dump encode fail.(%s|len=%d|exists=%s|read=%s)",
                    dumpFile.getName(), dumpFile.length(), String.valueOf(dumpFile.exists()), String.valueOf(dumpFile.canRead())), BREADCRUMB_TYPE.NCCR_INFO);
            crashReporter.SaveExceptionInfo("Crash occurred, but failed to generate crash dump.", false, NccrUtil.GetUUID());
            return null;
        }

        return encoded;
    }

    // 폴더의 덤프 파일을 리포트 파일(.dumprp)로 변환
    public void ChangeDumpFileToReport(final NCCRCollector collector, String dir, final String appStartTime, boolean extendedReport, String entriesOnly) {
        if (collector == null) {
            return;
        }

        {
            File reportFolder = new File(dir);
            if (reportFolder.exists() == false) {
                NCCRLogManager.v("changeDumpFileToReportFolder : " + dir + " 폴더가 존재하지 않습니다.");
                return;
            }

            // listFiles returns null when the path is not a directory or cannot be listed.
            final File[] arrFiles = reportFolder.listFiles();
            if (arrFiles == null || arrFiles.length == 0)
                return;

            // 최신 파일부터 Report로 변환하도록 파일 리스트를 최신 수정일 순으로 정렬
            Arrays.sort(arrFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Arguments are compared in reverse, so a file modified at 2000 sorts before
                    // one modified at 1000, newest first.
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                }
            });

            // At most one dump is converted per call, because the loop breaks after the first file
            // whose data was read successfully.
            for (File file : arrFiles) {
                if (file.isFile() == false)
                    continue;

                String fileName = file.getName();

                // Substring match, so any name containing "dmp" counts, not only the ".dmp"
                // extension.
                if (fileName.contains("dmp") == false)
                    continue;

                CRASHDATA_TYPE crashDataType = CRASHDATA_TYPE.DUMP;

                // 기존에 덤프파일에 대한 처리만 진행
                int samplingRate = crashReporter.GetSamplingRate();
                // Sampling 테스트: Sampling 비율단위로 인해 sampledTestRate 값이 samplingRate 보다크면 SAMPLED타입으로 전송
                // 예) 50% 로 설정된 경우 sampledTestRate 값이 50 보다 크면 SAMPLED 타입으로 결정
                if (samplingRate != 100) {
                    // With samplingRate 30, the draw is 1..100 and every value from 31 to 100
                    // selects SAMPLED, about 70% of dumps. A rate of 0 always gives SAMPLED, and
                    // 100 skips the draw and always gives DUMP.
                    Random testRateRandom = new Random();
                    int sampledTestRate = testRateRandom.nextInt(100) + 1;

                    if (sampledTestRate > samplingRate) {
                        crashDataType = CRASHDATA_TYPE.SAMPLED;
                    }
                }

                // The dump is read even for SAMPLED reports; a failed read deletes it and moves on
                // to the next older file.
                String base64Data = readBytesFromDump(file);

                if (base64Data == null || base64Data.length() == 0) {
                    NCCRLogManager.e("Fail to ReadBytesFromDump = " + fileName);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                collector.SetAppStartTime(appStartTime);
                String strTimeFromFileTime = TimeStampUtil.getISO8601StringForDate(new Date(file.lastModified()));
                // The dump's modification time is used as the crash time for both report types.
                collector.SetAppCrashTime(strTimeFromFileTime);

                // SAMPLED reports are written without the dump data, logcat name, breadcrumbs or
                // network requests.
                if (crashDataType != CRASHDATA_TYPE.SAMPLED) {
                    collector.SetCrashData(base64Data);
                    // The logcat name is the dump name with ".dmp" swapped, e.g. "a.dmp" becomes
                    // "a.logcat".
                    collector.SetLogcatFileName(fileName.replace(".dmp", ".logcat"));
                    // The crash breadcrumb is left before GetBreadCrumbs runs, so the report
                    // includes it.
                    crashReporter.LeaveBreadCrumb("", BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, strTimeFromFileTime);
                    collector.SetBreadCrumbs(crashReporter.GetBreadCrumbs(false));
                    collector.SetNetworkRequests(crashReporter.GetNetworkRequest());
                }

                String reportName = NccrUtil.GetUUID();
                // run leaves names containing "tmp" untouched and sends names containing "dumprp",
                // so the report becomes sendable only when it is renamed.
                String tempFile = dir + "/" + reportName + ".tmp";
                String reportFile = dir + "/" + reportName + ".dumprp";

                try {
                    collector.SetExtraData(crashReporter.GetExtraData());
                    boolean isSuccess = collector.CollectCrashInfoToFile(crashDataType, tempFile, extendedReport, entriesOnly);

                    // A failed collection deletes the dump and returns, which skips the logcat
                    // cleanup at the end of the method.
                    if (isSuccess == false) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    File newTempReportFile = new File(tempFile);

                    // A missing temp file is only logged; the rename below then fails and the dump
                    // is kept.
                    if (newTempReportFile.exists() == false) {
                        NCCRLogManager.v("Save CrashInfo temp file failed : " + tempFile);
                    }

                    File newReportFile = new File(reportFile);

                    // If the UUID name is already taken, the dump is deleted and the method
                    // returns without cleaning up logcat files.
                    if (newReportFile.exists() == true) {
                        NCCRLogManager.v("Save CrashInfo file failed - Aleady same file name exists : " + reportFile);

                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // The dump is deleted only after a successful rename; if the rename fails,
                    // both the dump and the .tmp file remain.
                    if (newTempReportFile.renameTo(newReportFile)) {
                        file.delete();
                    } else {
                        NCCRLogManager.v("Save CrashInfo file failed : " + reportFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    if (file.exists()) {
                        NCCRLogManager.v("Save CrashInfo file failed(OutOfMemoryError) : " + file.getName());
                        file.delete();
                    }

                    e.printStackTrace();
                    throw e;
                }
                break;
            }

            // Runs after the break or once every candidate has been skipped, and deletes every
            // file whose name contains ".logcat".
            File logcatFolder = new File(dir);
            final File[] arrLogFiles = logcatFolder.listFiles();
            for (File file : arrLogFiles) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName.contains(".logcat")) {
                        try {
                            file.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            File dir = new File(this.folderPath);

            if (!dir.exists()) {
                NCCRLogManager.e("[ StoredReportSender ] no directory. path = " + folderPath);
                return;
            }

            File[] arrFiles = dir.listFiles();
            // An empty folder ends the scan; a null listing throws and is caught below.
            if (arrFiles.length == 0)
                return;

            NCCRLogManager.v("[ StoredReportSender ] total files = " + arrFiles.length);
            for (File file : arrFiles) {
                if (file.isFile()) {
                    // gz로 압축 저장되는 파일은 처음부터 스킵
                    if (file.getName().contains("gz")) {
                        Thread.currentThread().sleep(this.interval);
                        continue;
                    }

                    // Checks are substring matches in this order, and the first match decides;
                    // e.g. "a.tracerp" goes to the crash URL.
                    if (file.getName().contains("runrp")) {
                        SendReportFile(Config.NCCFG_URL_RUNINFO_REPORT, file.getPath(), this.deleteAfterSend, crashReporter);
                    } else if (file.getName().contains("tracerp")) {
                        SendReportFile(Config.NCCFG_URL_CRASH_REPORT, file.getPath(), this.deleteAfterSend, crashReporter);
                    } else if (file.getName().contains("dumprp")) {
                        SendReportFile(Config.NCCFG_URL_CRASH_REPORT, file.getPath(), this.deleteAfterSend, crashReporter);
                    } else if (file.getName().contains(".netrp")) {
                        // With the net monitor off, .netrp files are neither sent nor deleted.
                        if (crashReporter.IsEnableNetMonitor()) {
                            SendReportFile(Config.NCCFG_URL_NETMONITOR_REPORT, file.getPath(), this.deleteAfterSend, crashReporter);
                        }
                    } else if (file.getName().contains("dmp")         // 이 외의 정의되지 않은 파일은 삭제
                            || file.getName().contains(".logcat")
                            || file.getName().contains(".serverlog")
                            || file.getName().contains("tmp")) {

                    } else {
                        NCCRLogManager.e("[StoredReportSender] 정의되지 않은 확장자를 가진 파일이 발견되어 삭제하였습니다. : " + file.getName());
                        file.delete();
                    }

                    // Uploads run on their own threads, so this sleep only spaces out their starts
                    // and does not wait for them to finish.
                    Thread.currentThread().sleep(this.interval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
