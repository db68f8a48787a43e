/*
 * Collects per-request network statistics as JSON objects in a bounded queue and stores it in
 * SharedPreferences on demand. AddNetworkRequest validates a statistics record, evicts the oldest
 * entries down to maxCount and appends a JSON copy of its fields. Unlike the breadcrumb trail it
 * does not save, so SaveNetworkRequests must be called to persist the queue and
 * LoadNetworkRequests to restore it. The queue is static, so every instance shares one, and each
 * constructor call replaces it with a new empty queue. GetNetworkRequest returns either the live
 * queue or a filtered copy of records that ended at or after a given time.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class NCCRNetworkRequest
{
    int maxCount;
    Context appContext;

    /**
     * Shared by all instances and reassigned by each constructor; a caller holding a queue
     * returned earlier keeps the old one after a later construction.
     */
    static ConcurrentLinkedQueue<Object> networkRequestQue;

    /**
     * Its run loop only sleeps in periodic steps; the outer loop never repeats, because the inner
     * one is left only through InterruptedException.
     */
    public static class AutoSaveNetworkRequest implements Runnable
    {
        long threadWorkPeriod;

        public AutoSaveNetworkRequest(long workPeriod)
        {
            threadWorkPeriod = workPeriod;
        }

        public void run()
        {
            // Keeps sleeping until the thread is interrupted
            while (true)
            {
                try
                {
                    while (true)
                    {
                        Thread.sleep(threadWorkPeriod);
                    }
                }
                catch (InterruptedException e)
                {
                    // Sets the interrupt flag again, since throwing InterruptedException cleared
                    // it, before ending the thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Each call starts another thread that runs until interrupted. The period is in milliseconds.
     */
    public static void AutoSave(long workPeriod) // (milisecond)
    {
        AutoSaveNetworkRequest autoSaveBreadCrumb =
                new AutoSaveNetworkRequest(workPeriod);
        Thread t = new Thread(autoSaveBreadCrumb);
        t.start();
    }

    public NCCRNetworkRequest(int count, Context context)
    {
        maxCount = count;
        appContext = context;
        // Replaces the static queue, dropping any records held through an earlier instance.
        networkRequestQue =
                new ConcurrentLinkedQueue<Object>();
    }

    public boolean AddNetworkRequest(NCCRSocketStatistics stat)
    {
        // Rejects a null record or one whose url, httpMethod, requestStartTime or responseEndTime
        // is null or empty; the other fields are copied as they are.
        if (stat == null)
            return false;
        else if (stat.url == null || stat.url.length() == 0)
            return false;
        else if (stat.httpMethod == null || stat.httpMethod.length() == 0)
            return false;
        else if (stat.requestStartTime == null || stat.requestStartTime.length() == 0)
            return false;
        else if (stat.responseEndTime == null || stat.responseEndTime.length() == 0)
            return false;

        JsonObject statJson = new JsonObject();

        try
        {
            // Removes the oldest entries while the size is at or above maxCount, including a
            // queue already larger, for example after loading.
            while (networkRequestQue.size() >= maxCount && networkRequestQue.poll() != null)
            {
            }

            // SOCKET STATISTIC
            statJson.addProperty("url", stat.url);
            statJson.addProperty("httpMethod", stat.httpMethod);
            statJson.addProperty("httpStatusCode", stat.httpStatusCode);
            statJson.addProperty("requestStartTime", stat.requestStartTime);
            statJson.addProperty("responseEndTime", stat.responseEndTime);
            statJson.addProperty("responseContentType", stat.responseContentType);
            statJson.addProperty("dataOutBytes", stat.dataOutBytes);
            statJson.addProperty("dataInBytes", stat.dataInBytes);
        }
        catch (JsonSyntaxException e)
        {
            // Only JsonSyntaxException is caught here; the object is still offered afterwards,
            // with whatever properties were set.
            e.printStackTrace();
        }

        // Nothing is saved here; the record reaches preferences only on the next
        // SaveNetworkRequests.
        boolean result = networkRequestQue.offer(statJson);
        if (result == false)
            NCCRLogManager.e("AddNetworkRequest : networkRequestQue.offer failed !!!");
        return result;
    }

    public void ClearNetworkRequests()
    {
        // Clearing and then saving writes "[]", so the stored copy is emptied too.
        networkRequestQue.clear();
        SaveNetworkRequests();
    }

    public Queue<Object> GetNetworkRequest()
    {
        // Returns the live shared queue, not a copy.
        return networkRequestQue;
    }

    /**
     * With no stored value it returns without touching the queue. Otherwise the queue is cleared
     * before parsing, so bad stored text leaves it empty or partly filled, and restored records
     * are not trimmed to maxCount.
     */
    public void LoadNetworkRequests()
    {
        SharedPreferences prefs =
                appContext.getSharedPreferences("nccrNetworkRequests",
                        Context.MODE_PRIVATE);
        if (null == prefs)
            return;

        String strLogMessage = prefs.getString("networkRequests", null);
        if (null == strLogMessage)
            return;

        try
        {
            networkRequestQue.clear();

            JsonElement element =
                    JsonParser.parseString(strLogMessage);
            if (element != null)
            {
                JsonArray networkRequestsJson = element.getAsJsonArray();

                for (int i = 0; i < networkRequestsJson.size(); i++)
                {
                    JsonObject info =
                            (JsonObject) networkRequestsJson.get(i)
                                    .getAsJsonObject();
                    networkRequestQue.offer(info);
                }
            }
        }
        catch (JsonSyntaxException e)
        {
            NCCRLogManager.e("JsonSyntaxException : LoadNetworkRequests JSON 데이터 로딩에 실패하였습니다.");
        }
        catch (JsonParseException e)
        {
            NCCRLogManager.e("JsonParseException : LoadNetworkRequests JSON 데이터 로딩에 실패하였습니다.");
        }
        catch (Exception e)
        {
            NCCRLogManager.e("LoadNetworkRequests : 처리하지 않은 예외가 발생하였습니다");
        }
    }

    public void SaveNetworkRequests()
    {
        if (networkRequestQue == null)
            return;

        try
        {
            SharedPreferences prefs =
                    appContext.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
            // Like the breadcrumbs, the queue's toString gives a JSON array of the stored objects,
            // which LoadNetworkRequests parses back.
            String networkRequests = networkRequestQue.toString();
            prefs.edit().putString("networkRequests", networkRequests).apply();
            prefs.edit().commit();
        }
        catch (Exception e)
        {
            NCCRLogManager.e("SaveNetworkRequests : 처리하지 않은 예외가 발생하였습니다");
            // SharedPreferences treats putString with null as a removal, so after a failed save
            // the key is gone and a later LoadNetworkRequests returns without changing the queue.
            SharedPreferences prefs =
                    appContext.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("networkRequests", null).apply();
            prefs.edit().commit();
        }
    }


    public Queue<Object> GetNetworkRequest(String startTimeDate)
    {
        // A null or empty start time returns the live shared queue rather than a filtered copy.
        if (startTimeDate == null || startTimeDate.length() == 0)
            return networkRequestQue;


        Queue<Object> queue =
                new ConcurrentLinkedQueue<Object>();

        Date startTime = TimeStampUtil.getDate(startTimeDate);
        // The CopyOnWriteArrayList snapshot fixes the records to scan, so adds made during the
        // loop are not seen.
        CopyOnWriteArrayList<Object> tempList =
                new CopyOnWriteArrayList<Object>(networkRequestQue);
        for (Object networkRequest : tempList)
        {
            try
            {
                // Each record is parsed again from its text, so the returned queue holds new
                // objects, not the stored ones.
                JsonElement jsonElement =
                        JsonParser.parseString(networkRequest.toString());
                if (jsonElement != null)
                {
                    JsonObject jsonObj =
                            jsonElement.getAsJsonObject();

                    // Records without a responseEndTime are skipped.
                    if (jsonObj.has("responseEndTime") == true)
                    {
                        String responseEndTimeStr =
                                jsonObj.get("responseEndTime").getAsString();

                        Date responseEndTime = TimeStampUtil.getDate(responseEndTimeStr);
                        // Inclusive test: a record that ended exactly at the start time gives
                        // compareTo 0 and is kept.
                        if (responseEndTime.compareTo(startTime) >= 0)
                        {
                            queue.add(jsonObj);
                        }
                    }
                }
            }
            catch (JsonSyntaxException e)
            {
                // A failure on one record is printed and skipped, and the loop goes on with the
                // next.
                e.printStackTrace();
            }
            catch (JsonParseException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return queue;
    }
}
