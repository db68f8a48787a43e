/*
 * Validates and runs a local task that uploads a file whose path names this app's package to cloud
 * object storage. exceuteLocalTask checks the task's parameters synchronously, then hands an
 * AsyncTask to a cached thread pool and returns at once, so its SUCCESS only means the job was
 * queued. The worker asks the configured host for an upload token (authCodes and cosHost), which
 * parseResp extracts through TaskConfig, zips the file into a per-task temporary path, uploads the
 * zip and deletes it. Whatever the outcome, the worker's finally block sends one JSON result to
 * the callback and one report record.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {
    // 检查上传任务的参数
    @Override
    public int checkParam(HashMap<String, String> map) {
        // The app context must be set before anything else, because the path rule below needs its
        // package name.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Names shorter than two characters, such as "" or "a", count as missing.
        if (map.get("filename") == null || map.get("filename").length() < 2) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // 只允许上传路径（规范化后）中包含本应用包名的文件
        String canonicalPath = getCanonicalPath(map.get("filename"));
        // Canonicalizing first resolves "..", relative parts and symlinks, so
        // "/data/data/<pkg>/../other/x" becomes "/data/data/other/x" and no longer contains the
        // package name; a null path from an IOException is rejected too.
        if (canonicalPath == null || !canonicalPath.contains(TransceiverManager.getInstance().getAppContext().getPackageName())) {
            LogUtil.e(ConfigConsts.LOG_TAG, "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns null instead of throwing when the path cannot be resolved, which checkParam treats
     * as a rejection.
     */
    private static String getCanonicalPath(String filename) {
        try {
            return new File(filename).getCanonicalPath();
        } catch (IOException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            return null;
        }
    }

    // 执行文件上传任务的方法
    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String taskUuid, VmpCallback apiCallback) {
        // Validation runs on the caller's thread, so parameter errors come back as the return
        // value rather than through the callback.
        int checkRet = checkParam(rawData.param);
        if (checkRet != ErrorCode.SUCCESS.getKey()) {
            return checkRet;
        }

        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/getfiletoken");
        AsyncTask asyncTask = new AsyncTask(urlPath, rawData, taskUuid, apiCallback);
        // 网络请求在线程池中执行
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        // Network, compression and upload results are reported later through the callback and
        // ReportBase, not through this return value.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds one parsed server reply; code stays -1 and message stays empty unless parsing reaches
     * them.
     */
    static class TaskConfig {
        int code = -1;
        String message = "";
        HashMap<String, String> data = new HashMap<>();

        // 解析服务端返回的json，取出code、errmsg和data中的字段
        boolean parseJson(JSONObject json) {
            try {
                // getInt, getString and getJSONObject throw JSONException when a key is missing or
                // has the wrong type, so a reply lacking code, errmsg or data makes parseJson
                // return false, with any fields set before the failure left in place.
                code = json.getInt("code");
                message = json.getString("errmsg");
                JSONObject dataObject = json.getJSONObject("data");
                final Iterator<String> it = dataObject.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    // Null entries are skipped, so the map has no such key and a later lookup
                    // returns null, which parseResp rejects.
                    if (dataObject.isNull(key))
                        continue;
                    data.put(key, dataObject.getString(key));
                }
            } catch (JSONException e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * One instance per upload; its fields carry the result code and the token from parseResp into
     * run, so each instance is meant to run once.
     */
    private static class AsyncTask implements Runnable {
        /**
         * Starts as SUCCESS and is overwritten only on failure, so a run that reaches the end
         * untouched reports success.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private String urlPath;
        private LocalTaskParam rawData;
        private String uuid;
        private String cosAccessCode;
        private String cosUrl;
        // 回调
        private VmpCallback customPipeCallback;

        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        // 响应解析器
        private boolean parseResp(String resp) {
            if (resp == null) return false;
            // 将字符串返回对应json类型
            JSONObject jsonResp;
            try {
                jsonResp = new JSONObject(resp);
                // 解析返回内容，取出上传所需的授权码和cos地址
                TaskConfig taskConfig = new TaskConfig();
                if (!taskConfig.parseJson(jsonResp))
                    return false;
                // Any server code other than 0 is a refusal, even when the data fields are
                // present.
                if (taskConfig.code != 0)
                    return false;
                cosAccessCode = taskConfig.data.get("authCodes");
                cosUrl = taskConfig.data.get("cosHost");
                // Both values need at least two characters, the same threshold used for the
                // filename.
                if (cosAccessCode == null || cosAccessCode.length() < 2 || cosUrl == null || cosUrl.length() < 2) {
                    return false;
                }
                // 云上地址加上https头
                cosUrl = String.format("https://%s", cosUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void run() {
            // root wraps local under "localTaskApi"; data carries only the result code, as a
            // string.
            JSONObject root = new JSONObject();
            JSONObject local = new JSONObject();
            JSONObject data = new JSONObject();
            // Start of the executeTime measured in the finally block.
            long startTime = System.currentTimeMillis();
            String filename = rawData.param.get("filename");
            String errMsg = "";

            try {
                // 判断该文件是否存在
                if (FileUtil.checkFileExsits(filename)) {
                    // 请求参数中附加文件大小和md5
                    HashMap<String, String> fileMap = new HashMap<>(rawData.param);
                    // Size and MD5 go into a copy, so rawData.param stays unchanged and the param
                    // field reported in finally lacks them.
                    fileMap.put("filesize", String.valueOf(FileUtil.getFileSize(filename)));
                    fileMap.put("md5", CosSigUtil.getFileMD5(filename));
                    // 更新网络信息
                    TransceiverManager.getInstance().refreshNetworkInfo();
                    // 生成请求数据
                    String requestData = new CustomPipeReq(fileMap).generatePostParam();
                    // Every early return below still runs the finally block, so each failure is
                    // reported exactly like a completed run.
                    if (requestData == null) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                        resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                        errMsg = "generate requestData failed";
                        return;
                    }
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("request remote server Data:%s", requestData));
                    HttpUtil hu = new HttpUtil();
                    // The token request uses a 1 s connect and 3 s read timeout; the later upload
                    // uses 3 s for both.
                    hu.setmConnectTimeout(1000);
                    hu.setmReadTimeout(3000);
                    String resp = hu.post(urlPath, requestData);
                    if (resp == null) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "remote server response:null");
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "no response from remote svr";
                        return;
                    }
                    // 响应中含有授权码，不输出响应内容
                    LogUtil.i(ConfigConsts.LOG_TAG, "remote server response received");
                    // On success parseResp has already filled cosAccessCode and cosUrl, which the
                    // upload step depends on.
                    if (!parseResp(resp)) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "remote server invalid response");
                        resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                        errMsg = "invalid response";
                        return;
                    }
                    // 生成临时目录上传的路径，先压缩文件再传输
                    String tmpDir = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");
                    // The temporary directory sits under the app's external files directory, as
                    // "<dir>/ENQSDK/upload".
                    if (!FileUtil.createDirs(tmpDir)) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "create dir failed");
                        resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                        errMsg = "create dir failed";
                        return;
                    }
                    // The zip name embeds the task uuid, so tasks with different uuids use
                    // separate files; an existing file with the same name aborts the task rather
                    // than being overwritten.
                    String zipFilename = String.format("%s/uploadFile_%s.zip", tmpDir, uuid);
                    if (FileUtil.checkFileExsits(zipFilename)) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "zipfile has been existed");
                        resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                        errMsg = "create dir failed";
                        return;
                    }
                    if (FileUtil.compress(filename, zipFilename)) {
                        hu = new HttpUtil();
                        hu.setmReadTimeout(3000);
                        hu.setmConnectTimeout(3000);
                        // The return value is read as a status: 0 means no response, 200 means
                        // success, and any other value is mapped to a storage authorization error.
                        int response = hu.putFile(cosUrl, cosAccessCode, zipFilename);
                        // 删除压缩文件
                        FileUtil.deleteFile(zipFilename);
                        // The zip has already been deleted, so no temporary file is left behind
                        // whichever branch runs.
                        if (response == 0) {
                            LogUtil.d(ConfigConsts.LOG_TAG, "cosServer resp is null");
                            resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                            errMsg = "cosServer resp is null";
                        } else if (response == 200) {
                            LogUtil.d(ConfigConsts.LOG_TAG, "uplod file to cos, ok");
                        } else {
                            errMsg = "cosServer response: auth fail";
                            LogUtil.e(ConfigConsts.LOG_TAG, errMsg);
                            resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                        }
                    } else {
                        // 压缩文件失败
                        LogUtil.e(ConfigConsts.LOG_TAG, "zipfile has been existed");
                        resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                        errMsg = "create dir failed";
                        return;
                    }
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "src file is not existed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    errMsg = "src file is not existed";
                    return;
                }
            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // 每种结果都回调并上报一次
                try {
                    // The result code appears twice: as a number in local.code and as a string in
                    // data.result.
                    data.put("result", String.valueOf(resCode));
                    local.put("code", resCode);
                    local.put("msg", errMsg);
                    local.put("param", LocalTaskParam.generateJsonStr(rawData));
                    local.put("data", data);
                    local.put("cmd", rawData.cmd);
                    root.put("localTaskApi", local);
                    // The callback is optional; without one the result is only reported.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(root.toString());
                    }
                    // runTime covers the file checks, both network calls and compression; with a
                    // start of 1000 ms and an end of 4200 ms it is 3200.
                    long runTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> storeHashMap = new HashMap<>();
                    storeHashMap.put("type", rawData.type);
                    storeHashMap.put("cmd", rawData.cmd);
                    storeHashMap.put("name", rawData.name);
                    storeHashMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    storeHashMap.put("taskUuid", uuid);
                    // invokeCode is always empty for this task, and executeResult is the JSON text
                    // of data, holding only the result code.
                    storeHashMap.put("invokeCode", "");
                    storeHashMap.put("executeCode", String.valueOf(resCode));
                    storeHashMap.put("executeTime", String.valueOf(runTime));
                    storeHashMap.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", storeHashMap);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
