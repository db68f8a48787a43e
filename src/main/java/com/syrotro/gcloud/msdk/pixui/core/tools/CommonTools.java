/*
 * Static helpers that turn Bundles, Maps and URI query strings into JSON text or Bundles, read
 * content URIs into byte arrays, collect Base64 copies of "guest" files from a document tree, and
 * check whether a package is installed. getIntentExtra delegates to bundleToJson, and
 * getDatasFromUri reads each matching file through readParcelFile. No state is kept between calls.
 * Several methods handle failure by logging and returning an empty or null value rather than
 * throwing.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {

    /**
     * 将Bundle对象转化成Json字符串
     */
    public static String bundleToJson(Bundle bundle) {
        // A null bundle yields "{}"; a key whose value put rejects is logged and skipped while the
        // other keys are still added.
        JSONObject json = new JSONObject();
        if(bundle != null){
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", "bundleToJson with error: " + e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * 将Map类型的数据转化成Json字符串
     */
    public static String convertMapToString (Map<String, String> map){
        // Every value becomes a JSON string, e.g. {a=1} gives {"a":"1"}.
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * 遍历目录Uri下的文件，读取名称包含guest的文件并以Base64编码返回
     * @param context
     * @param uriString context 和 uri不能为空
     */
    public static ArrayList<String> getDatasFromUri(Context context, String uriString){
        ArrayList<String> datas = new ArrayList<>();
        // listFiles returns only the direct children of the tree, so files in subfolders are not
        // scanned.
        for (DocumentFile entry : DocumentFile.fromTreeUri(context, Uri.parse(uriString)).listFiles()){
            // The name match is case-sensitive, so "Guest.dat" is not picked up.
            if(entry.getName() != null && entry.isFile() && entry.getName().contains("guest")){
                MSDKLog.d("", "found guest file:" + entry.getUri().toString());
                byte[] bytes = readParcelFile(context, entry.getUri());
                // Unreadable or empty files are skipped, so the list can be shorter than the
                // number of matching files.
                if(bytes != null && bytes.length > 0){
                    // Base64.DEFAULT inserts line breaks into long output and ends it with a
                    // newline.
                    String dataValue = Base64.encodeToString(bytes, Base64.DEFAULT);
                    datas.add(dataValue);
                }
            }
        }
        return datas;
    }

    public static void addStringToArray(String item, ArrayList<String> list){
        list.add(item);
    }
    public static ArrayList<String> getEmptyStringArray(){
       return new ArrayList<>();
    }
    public static Object getNull(){
        return null;
    }
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            // Flag 0 asks for no extra package details; an unknown package throws
            // NameNotFoundException, which leaves info null and makes the result false.
            info = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info == null) {
            return false;
        }
        return true;
    }

    public static boolean isNull(Object obj) {
        return  obj == null;
    }


    /**
     * 从Intent解析出extras，并转化成Json字符串
     */
    public static String getIntentExtra(Intent intent) {
        // When the intent has no extras, getExtras returns null and the result is "{}".
        Bundle bundle = intent.getExtras();
        return bundleToJson(bundle);
    }

    /**
     * 将url里面的参数转换成Bundle对象
     */
    public static Bundle parseUriQuery2Bundle(Uri uri) {
        Bundle pExtras = new Bundle();
        if (uri == null) {
            return pExtras;
        }
        // The still-encoded query is split first, so an escaped & or = inside a value cannot break
        // the split; each piece is decoded afterwards, e.g. "a=1%262&b" gives a="1&2" and b="".
        String uri_params = uri.getEncodedQuery();
        try {
            if (!TextUtils.isEmpty(uri_params)) {
                String[] params = uri_params.split("[&]");
                for (String param : params) {
                    String name = Uri.decode(param.split("[=]")[0]);
                    String[] arr = param.split("[=]");
                    // "k=" splits to one element, because trailing empty strings are dropped, so
                    // it is stored as "". In "k=x=y" only "x" becomes the value. A repeated name
                    // keeps the last value.
                    if (arr.length > 1) {
                        String value = Uri.decode(param.split("[=]")[1]);
                        pExtras.putString(name, value);
                    } else {
                        pExtras.putString(name, "");
                    }

                }
            } else {
                MSDKLog.e("", "url has no params");
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        return pExtras;
    }

    /**
     * 将url里面的参数转换成Json字符串
     */
    public static String parseUriQuery2Json(Uri uri) {
        // The parsing matches parseUriQuery2Bundle, but the result is built as JSON; a null URI,
        // an empty query or any exception all return "{}".
        if (uri == null) {
            return "{}";
        }
        String uri_params = uri.getEncodedQuery();
        try {
            if (!TextUtils.isEmpty(uri_params)) {
                String[] params = uri_params.split("[&]");
                JSONObject json = new JSONObject();
                for (String param : params) {
                    String name = Uri.decode(param.split("[=]")[0]);
                    String[] arr = param.split("[=]");
                    if (arr.length > 1) {
                        String value = Uri.decode(param.split("[=]")[1]);
                        json.put(name, value);
                    } else {
                        json.put(name, "");
                    }
                }
                return json.toString();
            } else {
                MSDKLog.e("", "url has no params");
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        return "{}";
    }

    /**
     * 读取文件内容到byte数组中返回
     * @param context  current context
     * @param uri      The URI of the file to open.
     */
    public static byte[] readParcelFile(Context context, Uri uri) {
        // A null context or uri returns null without opening anything.
        if (context == null || uri ==null) {
            return null;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        InputStream inputStream = null;
        byte[] buffer = null;

        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri,"r");
            // AutoCloseInputStream closes the descriptor when the stream is closed, so the finally
            // block also releases it when the read fails.
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // ByteArrayOutputStream grows as needed, so the file size does not have to be known in
            // advance.
            byte[] chunk = new byte[8192];
            int len;
            // The stream is read to its end so the whole file is returned.
            while ((len = inputStream.read(chunk)) != -1) {
                outputStream.write(chunk, 0, len);
            }
            buffer = outputStream.toByteArray();
            parcelFileDescriptor.close();
        }catch (Exception e){
            MSDKLog.e("", e.getMessage());
            // Any open or read failure returns null; the finally block still runs and closes the
            // stream.
            return null;
        }finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return buffer;
    }
}
