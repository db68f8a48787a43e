/*
 * Static file helpers: copying an asset or file to a target path, creating, deleting and checking
 * files, reading and writing whole byte arrays, and reporting sizes as text. Most failures are
 * logged through TLog and reported as a null or false return. The two fileCopy overloads instead
 * let IOException reach the caller.
 */
package com.tencent.up.nb.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil
{
    private static final String TAG = "FileUtil";

    /**
     * Copies only when the target is missing or empty; an existing non-empty file is returned
     * untouched. Returns null on IOException. The input stream is closed again in finally, and a
     * second close has no effect.
     */
    public static File copyAssetesFiles2SD(Context context, String AssetsFileName, String sdFilePath)
    {
        InputStream is = null;

        try
        {
            is = context.getAssets().open(AssetsFileName);
            File file = new File(sdFilePath);

            if (!file.exists() || file.length() == 0L)
            {
                if (!file.exists())
                {
                    // Parent directories are created first so that createNewFile does not fail for
                    // a new path.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                byte[] temp = new byte[4096];
                int i;

                while ((i = is.read(temp)) != -1)
                    fos.write(temp, 0, i);

                fos.flush();
                is.close();
                fos.close();
            }

            return file;
        }
        catch (IOException ex)
        {
            TLog.e("copyAssetesFiles2SD", "" + ex);
            return null;
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Same rules as copyAssetesFiles2SD, but the source is a file path; the context parameter is
     * not read.
     */
    public static File copyFiles2SD(Context context, String srcFilePath, String sdFilePath)
    {
        InputStream is = null;

        try
        {
            is = new FileInputStream(srcFilePath);
            File file = new File(sdFilePath);

            if (!file.exists() || file.length() == 0L)
            {
                if (!file.exists())
                {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                byte[] temp = new byte[4096];
                int i;

                while ((i = is.read(temp)) != -1)
                    fos.write(temp, 0, i);

                fos.flush();
                is.close();
                fos.close();
            }

            return file;
        }
        catch (IOException ex)
        {
            TLog.e("copyFiles2SD", "copy failed" + ex);
            return null;
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    TLog.e("copyFiles2SD", "close is failed," + e);
                }
        }
    }

    /**
     * With isAppend false, an existing file is deleted first, so the returned file is empty. With
     * true, existing content is kept. Creation errors are logged and the File is still returned.
     */
    public static File createNewFile(String strFilePath, boolean isAppend)
    {
        File file = new File(strFilePath);

        if (!isAppend)
            if (file != null && file.exists())
                file.delete();

        if (!file.exists())
            try
            {
                File dir = file.getParentFile();

                if (dir != null && !dir.exists())
                    dir.mkdirs();

                file.createNewFile();
            }
            catch (Exception e)
            {
                TLog.e("FileUtil", "createNewFile Exception " + e);
            }

        return file;
    }

    /**
     * Recursively removes everything inside dir but not dir itself. For a plain file, the
     * recursive call gets null from listFiles and returns, and the file is then deleted.
     */
    public static void deleteDir(File dir)
    {
        TLog.d("FileUtil", " deleteDir " + dir.getAbsolutePath());
        File[] files = dir.listFiles();

        if (files != null)
        {
            int i;
            int size;

            for (i = 0,size = files.length; i < size; i++)
            {
                File file = files[i];

                if (file.isDirectory())
                {
                    deleteDir(file);

                    try
                    {
                        file.delete();
                    }
                    catch (Exception e)
                    {
                        TLog.e("FileUtil", "deleteDir Exception " + e);
                    }
                }
                else
                {
                    if (file.exists())
                    {
                        deleteDir(file);

                        try
                        {
                            file.delete();
                        }
                        catch (Exception e)
                        {
                            TLog.e("FileUtil", "deleteDir Exception2 " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the file existed before the delete call, whether or not the delete
     * succeeded; returns false for an empty path.
     */
    public static boolean deleteFile(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }

        File file = new File(filePath);

        if (file.exists())
        {
            file.delete();
            return true;
        }

        return false;
    }

    public static boolean fileCopy(String strInFile, String strOutFile) throws IOException
    {
        return fileCopy(new File(strInFile), new File(strOutFile));
    }

    /**
     * A null path makes the File constructor throw NullPointerException here. fileIsExists catches
     * that and returns false, and isFileExist returns false for null or "".
     */
    public static boolean fileExists(String strFile)
    {
        File file = new File(strFile);
        return file.exists();
    }

    public static boolean fileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);

            if (!f.exists())
                return false;
        }
        catch (Exception e)
        {
            TLog.e("FileUtil", "fileIsExists Exception " + e);
            return false;
        }

        return true;
    }

    /**
     * Units are powers of 1024, formatted with "#.00". Example: 1536 is not under 1024 but is
     * under 1048576, so 1536 / 1024.0 = 1.5 gives "1.50KB". 512 gives "512.00B".
     */
    private static String formetFileSize(long fileS)
    {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;

        if (fileS == 0L)
            fileSizeString = "0B";
        else if (fileS < 1024L)
            fileSizeString = df.format((double) fileS) + "B";
        else if (fileS < 1048576L)
            fileSizeString = df.format(fileS / 1024.0D) + "KB";
        else if (fileS < 1073741824L)
            fileSizeString = df.format(fileS / 1048576.0D) + "MB";
        else
            fileSizeString = df.format(fileS / 1.073741824E9D) + "GB";

        return fileSizeString;
    }

    public static byte[] getByteFromFile(String strFile)
    {
        byte[] buffer = null;

        try
        {
            File file = new File(strFile);
            FileInputStream fis = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fis);
            BufferedInputStream bis = new BufferedInputStream(dis);
            // The buffer is sized from file.length() cast to int and filled by one read call. If
            // opening the file fails, null is returned.
            buffer = new byte[(int) file.length()];
            bis.read(buffer);
            fis.close();
            bis.close();
        }
        catch (FileNotFoundException e)
        {
            TLog.e("FileUtil", "getByteFromFile FileNotFoundException " + e);
        }
        catch (SecurityException e)
        {
            TLog.e("FileUtil", "getByteFromFile SecurityException " + e);
        }
        catch (IOException e)
        {
            TLog.e("FileUtil", "getByteFromFile IOException " + e);
        }
        catch (Exception e)
        {
            TLog.e("FileUtil", "getByteFromFile Exception " + e);
        }

        return buffer;
    }

    /**
     * Directories are summed recursively and single files are measured directly. If measuring
     * throws, the total stays 0 and "0B" is returned.
     */
    public static String getFileOrFilesSize(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return "0B";
        }

        File file = new File(filePath);
        long blockSize = 0L;

        try
        {
            if (file.isDirectory())
            {
                blockSize = getFileSizes(file);
            }
            else
            {
                blockSize = getFileSize(file);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TLog.e("FileUtil", "getFileOrFilesSize Exception " + e);
        }

        return formetFileSize(blockSize);
    }

    private static long getFileSize(File file) throws Exception
    {
        long size = 0L;

        // Files ending in ".tmp" count as zero bytes.
        if (file.getName().endsWith(".tmp"))
        {
            return 0L;
        }

        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file);
            // For a local file opened from the start, available() gives the number of bytes left
            // to read.
            size = fis.available();
            fis.close();
        }
        else
        {
            // A missing file is created empty and counts as zero.
            file.createNewFile();
            TLog.e("FileUtil", "getFileSize !file.exists() ");
        }

        return size;
    }

    /**
     * An exception while walking a child is logged, and the sum gathered before it is returned.
     */
    private static long getFileSizes(File f) throws Exception
    {
        long size = 0L;

        try
        {
            File[] flist = f.listFiles();

            if (flist == null || flist.length == 0)
                return 0L;

            for (int i = 0; i < flist.length; ++i)
                if (flist[i].isDirectory())
                    size += getFileSizes(flist[i]);
                else
                    size += getFileSize(flist[i]);
        }
        catch (Exception e)
        {
            TLog.e("FileUtil", "getFileOrFilesSize Exception " + e);
        }

        return size;
    }

    public static boolean isFileExist(String strFile)
    {
        if (TextUtils.isEmpty(strFile))
        {
            return false;
        }

        File file = new File(strFile);
        return file.exists();
    }

    /**
     * createNewFile(strPath, false) truncates any existing file before writing. true is returned
     * only after write, flush and close all succeed.
     */
    public static boolean saveByteToFile(byte[] data, String strPath)
    {
        boolean success = false;

        try
        {
            FileOutputStream fos = new FileOutputStream(createNewFile(strPath, false));
            fos.write(data);
            fos.flush();
            fos.close();
            success = true;
        }
        catch (FileNotFoundException e)
        {
            TLog.e("FileUtil", "saveByteToFile FileNotFoundException " + e);
        }
        catch (SecurityException e)
        {
            TLog.e("FileUtil", "saveByteToFile SecurityException " + e);
        }
        catch (IOException e)
        {
            TLog.e("FileUtil", "saveByteToFile IOException " + e);
        }
        catch (Exception e)
        {
            TLog.e("FileUtil", "saveByteToFile Exception " + e);
        }

        return success;
    }

    /**
     * Returns false without touching outFile when inFile is missing. An existing outFile is
     * overwritten. Data is copied in 1024-byte chunks, and IOException reaches the caller.
     */
    public static boolean fileCopy(File inFile, File outFile) throws IOException
    {
        if (!inFile.exists())
        {
            return false;
        }

        FileInputStream fis = new FileInputStream(inFile);
        byte[] buf = new byte[1024];
        FileOutputStream fos = new FileOutputStream(outFile);
        int len;

        while ((len = fis.read(buf)) != -1)
        {
            fos.write(buf, 0, len);
        }

        fis.close();
        fos.close();
        return true;
    }
}
