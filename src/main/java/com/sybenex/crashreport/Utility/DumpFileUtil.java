/*
 * Converts between byte arrays or strings and Base64 text, gzips and gunzips whole files from one
 * path to another, and reads files into memory. Most methods print and swallow IOException,
 * returning null or leaving the output as it is, while readFile passes the exception to its
 * caller. Every method that opens streams closes them again in a finally block, and the gzip
 * methods do it through closeQuietly.
 */
package com.sybenex.crashreport.Utility;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DumpFileUtil
{
    /**
     * Flag 2 is Base64.NO_WRAP, so the result is a single line with no line breaks; null or empty
     * input gives null rather than an empty string.
     */
    public static String EncodeBase64(byte input[])
    {
        if(input == null || input.length == 0)
            return null;
        String Base64Str = null;
        input = Base64.encode(input, 2);
        if(input != null)
            Base64Str = new String(input);
        return Base64Str;
    }

    /**
     * Decodes with the same NO_WRAP flag and builds the string with the platform default charset;
     * Base64.decode throws IllegalArgumentException on malformed input, and that is not caught
     * here.
     */
    public static String DecodeBase64(String input)
    {
        String DecodeStr = null;
        if(input == null || input.length() == 0)
            return null;
        byte[] DecodeData = Base64.decode(input, 2);
        if(DecodeData == null)
            return null;
        DecodeStr = new String(DecodeData);
        return DecodeStr;
    }

    public static void compressGzipFile(String file, String gzipFile)
    {
        FileOutputStream fos = null;
        GZIPOutputStream gzos = null;
        FileInputStream in = null;
        boolean done = false;
        try {
            fos = new FileOutputStream(gzipFile);
            gzos = new GZIPOutputStream(fos);
            byte buffer[] = new byte[8192];
            in = new FileInputStream(file);
            int len;
            while((len = in.read(buffer, 0, buffer.length)) != -1)
                gzos.write(buffer, 0, len);
            // Closing the gzip stream inside the try writes the gzip trailer, and done is set only
            // after that succeeds, so any earlier failure leaves done false.
            in.close();
            gzos.close();
            done = true;
            (new File(file)).exists();
            (new File(gzipFile)).exists();
            return;
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(gzos);
            closeQuietly(fos);
            // A partial output file is deleted only when it was opened and the copy did not
            // finish; if gzipFile could not be created, nothing is deleted.
            if(!done && fos != null)
                (new File(gzipFile)).delete();
        }
    }

    public static void decompressGzipFile(String gzipFile, String newFile)
    {
        FileInputStream fis = null;
        GZIPInputStream gis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(gzipFile);
            gis = new GZIPInputStream(fis);
            fos = new FileOutputStream(newFile);
            byte buffer[] = new byte[1024];
            int len;
            while((len = gis.read(buffer)) != -1)
                fos.write(buffer, 0, len);
            
            //close resources
            fos.close();
            gis.close();

            return;
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(gis);
            closeQuietly(fis);
        }
    }

    public static void closeQuietly(Closeable c)
    {
        if(c == null)
            return;
        try {
            c.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The array is sized from File.length() before the file is opened, so a missing file, whose
     * length is 0, yields an empty array rather than null.
     */
    private static byte[] readBytesFromFile(String filePath)
    {
        byte bytesArray[] = null;
        FileInputStream fis = null;
        File file;
        try {
            file = new File(filePath);
            bytesArray = new byte[(int)file.length()];
            fis = new FileInputStream(file);
            fis.read(bytesArray);
        } catch(IOException e) {
            e.printStackTrace();
        } finally
        {
            if(fis != null)
                try
                {
                    fis.close();
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }
        }
        return bytesArray;
    }

    public static String readFile(String fileName)
        throws IOException
    {
        // Appends a newline after every line, including the last one, so a file holding "a\r\nb"
        // comes back as "a\nb\n".
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            StringBuilder contents = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) 
                contents.append(line).append("\n");
        
            return contents.toString();
        } finally {
            reader.close();
        }
    }
}
