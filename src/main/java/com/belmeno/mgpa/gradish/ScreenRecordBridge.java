/*
 * Relays screen-recording traffic between the game and pandora, using the game's message channel
 * in both directions. handle parses a game command and dispatches on param.action. "start" and
 * "end" send RecordContentSource content back as a TGPAToPandora message. "isRecording" reports
 * whether recording is under way. "PandoraToTGPA" unpacks pandora's reply and reports the start or
 * end outcome. The static recordState moves to 1 on a start request, to 2 or 0 on pandora's start
 * result, to 3 on a stop request and to 4 on the stop result. Every outgoing message passes
 * through sendToGame.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录屏分游戏侧指令和移动内容分发平台(简写pandora)的指令，游戏侧指令告诉游戏侧录屏的状态，pandora控制录屏的运行状态
 * 该类的作用是：处理游戏侧的录屏指令，同时将pandora返回的json透传到游戏侧
 */
public class ScreenRecordBridge
{
    // 录屏控制内容代理类
    private static RecordContentSource recordHelper = new RecordContentSource();

    // 当前录屏状态：0 启动失败，1 请求开始，2 录屏中，3 请求结束，4 已结束
    private static int recordState = 0;

    /**
     * 处理游戏侧发来的录屏指令
     *
     * @param json 游戏侧指令
     */
    public static void handle(String json)
    {
        LogUtil.d("MGPA_RecordScreen", "[handle]: " + json);

        // With the feature disabled, a command is dropped with no reply to the game.
        if (!ConfigManager.getInstance().featureConfig.screenRecordEnabled)
            return;

        try
        {
            JSONObject obj = new JSONObject(json);      // 解析游戏侧的指令
            // A missing param or action throws JSONException into the catch below. An action
            // outside the four cases matches nothing and also gets no reply.
            JSONObject param = obj.getJSONObject("param");
            String action = param.getString("action");
            switch (action)
            {
                case "start":
                    sendStartRecord();
                    break;

                case "end":
                    sendStopRecord();
                    break;

                case "isRecording":
                    sendIsRecording();
                    break;

                case "PandoraToTGPA":
                    parsePandoraJson(param.getString("content")); // 解析pandora返回的数据
                    break;
            }
        }
        catch (JSONException e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 发送信息到游戏侧
     *
     * @param obj 要发送的指令
     */
    public static void sendToGame(JSONObject obj)
    {

        JSONObject jsonObject = new JSONObject();
        try
        {
            // The reply is nested under "localTaskApi". If the put fails it is only printed, and
            // the outer object is still dispatched.
            jsonObject.put("localTaskApi", obj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        LogUtil.d("MGPA_RecordScreen", "[sendToGame]: " + jsonObject.toString());
        DispatchMessage msg = new DispatchMessage(MessageSource.RECODE_SCREEN_JSON, jsonObject.toString());
        MessageDispatcher.getInstance().sendMessage(msg);
    }

    public static boolean isScreenRecordCommand(String json)
    {
        try
        {
            JSONObject obj = new JSONObject(json);      // 解析游戏侧的指令
            // optString returns an empty string when "cmd" is absent, so that case yields false.
            // Only unparsable text reaches the catch.
            String cmdStr = obj.optString("cmd");
            return "screenrecord".equals(cmdStr);
        }
        catch (JSONException e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送录屏state给游戏侧
     */
    private static void sendIsRecording()
    {
        try
        {
            JSONObject obj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("result", "0");

            JSONObject paramObj = new JSONObject();
            paramObj.put("action", "isRecording");
            // Only state 2 counts as recording. For example, after "start" but before pandora
            // confirms, the state is 1 and this reports false.
            paramObj.put("isRecording", recordState == 2);

            obj.put("data", dataObj);
            obj.put("code", "0");                       // 成功code="0"
            obj.put("param", paramObj);
            obj.put("cmd", "screenrecord");

            sendToGame(obj);
        }
        catch (Exception e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 发送结束录屏指令
     */
    private static void sendStopRecord()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("code", "0");                       // 成功code="0"
            obj.put("msg", "pass content to pandora.");

            JSONObject paramObj = new JSONObject();
            paramObj.put("action", "TGPAToPandora");
            paramObj.put("content", recordHelper.getStopContent());

            obj.put("param", paramObj);
            obj.put("cmd", "screenrecord");

            // The state is set to 3 as soon as the stop content is sent, before any reply from
            // pandora.
            recordState = 3;

            sendToGame(obj);
        }
        catch (Exception e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 发送开始录屏指令
     */
    private static void sendStartRecord()
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("code", "0");                       // 成功code="0"
            obj.put("msg", "pass content to pandora.");

            JSONObject paramObj = new JSONObject();
            paramObj.put("action", "TGPAToPandora");
            paramObj.put("content", recordHelper.getStartContent());

            obj.put("param", paramObj);
            obj.put("cmd", "screenrecord");

            // The state is 1 until pandora's start result moves it to 2 or 0.
            recordState = 1;

            sendToGame(obj);
        }
        catch (Exception e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void parsePandoraJson(String json)
    {
        try
        {
            JSONObject obj = new JSONObject(json);      // 解析pandora返回的数据

            //判断PandoraToTGPA传递过来数据的类型
            String type = obj.getString("type");

            // A start result carries its code in "content" and is passed on alone. A stop result
            // also needs "videoinfo", so the whole JSON text is passed on.
            if ("PandoraStartRecorderResult".equals(type))
            {
                String result = obj.getString("content");
                onStartRecorderResult(result);
            }
            else if ("PandoraStopRecorderResult".equals(type))
            {
                onStopRecorderResult(json);
            }
            else
            {
                LogUtil.d("MGPA_RecordScreen", "[parsePandoraJson]: unkonwn key: " + json);
            }
        }
        catch (JSONException e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void onStartRecorderResult(String code)
    {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("code", code);                       // 成功code="0"

            JSONObject dataObj = new JSONObject();
            dataObj.put("result", "0");

            JSONObject paramObj = new JSONObject();
            paramObj.put("action", "start");

            // "0" means success and moves the state to 2. Any other code returns it to 0, as after
            // a failed launch.
            if (code.equals("0"))
            {
                obj.put("msg", "start screen record success.");
                recordState = 2;
            }
            else
            {
                obj.put("msg", "start screen record fail.");
                recordState = 0;
            }

            obj.put("data", dataObj);
            obj.put("param", paramObj);
            obj.put("cmd", "screenrecord");

            sendToGame(obj);
        }
        catch (Exception e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void onStopRecorderResult(String json)
    {
        try
        {
            JSONObject rootObj = new JSONObject(json);
            // optString yields an empty string when "content" is missing, and that maps to the
            // failure message.
            String code = rootObj.optString("content");
            String videoInfoStr = rootObj.getString("videoinfo");

            // videoinfo is itself a JSON string and is parsed a second time. A missing
            // localVideoPath throws here, so no end reply is sent and recordState stays unchanged.
            JSONObject videoInfoObj = new JSONObject(videoInfoStr);
            String localVideoPath = videoInfoObj.getString("localVideoPath");
            JSONObject obj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("result", "0");

            JSONObject paramObj = new JSONObject();
            paramObj.put("action", "end");
            paramObj.put("videoPath", localVideoPath);
            obj.put("msg", code.equals("0") ? "end screen record success." : "end screen record fail.");
            obj.put("data", dataObj);
            obj.put("code", code);
            obj.put("param", paramObj);
            obj.put("cmd", "screenrecord");


            // The state becomes 4 whether the stop code reported success or failure.
            recordState = 4;

            sendToGame(obj);
        }
        catch (Exception e)
        {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }


}
