/*
 * Keeps a bounded, in-memory trail of breadcrumb records and mirrors it into the app's
 * SharedPreferences. LeaveBreadCrumb wraps each message as a JSON object with a numeric type code,
 * the text and a timestamp. It drops the oldest entries to stay within maxCount, appends the new
 * record and rewrites the stored copy at once through SaveBreadCrumbs. The queue is stored as its
 * own toString text, which for JsonObject elements is a JSON array, and LoadBreadCrumbs parses
 * that array back into the queue. The constructor starts empty, so earlier records reappear only
 * after LoadBreadCrumbs. GetBreadCrumbs hands out either the live queue or a new queue trimmed
 * around handled-exception records.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class NCCRBreadCrumbs
{
    /**
     * Each constant carries the integer code written into a record's "type" property;
     * GetBreadCrumbs recognises handled exceptions by comparing against code 1.
     */
    public enum BREADCRUMB_TYPE
    {
        USER_DEFINED(0),
        HANDLED_EXCEPTION(1),
        UN_HANDLED_EXCEPTION(2),
        NCCR_INFO(3);

        private final int value;

        BREADCRUMB_TYPE(int value)
        {
            this.value = value;
        }

        /**
         * Linear search over the constants by code; a code with no constant, such as 7, gives null
         * rather than throwing.
         */
        public static BREADCRUMB_TYPE Convert(int value)
        {
            for (BREADCRUMB_TYPE breadcrumb : values())
            {

                if (breadcrumb.getValue() == value)
                    return breadcrumb;
            }
            return null;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    /**
     * Checked only when adding: LeaveBreadCrumb evicts until the size is below it. Records
     * restored by LoadBreadCrumbs are not trimmed until the next add. With maxCount 0 or less, the
     * queue is emptied on every add and then holds just the new record.
     */
    int maxCount;
    /**
     * Supplies the application Context for both the SharedPreferences reads and writes.
     */
    NCCrashReporter crashReporter;
    /**
     * Holds JsonObject records in insertion order, oldest at the head; ConcurrentLinkedQueue
     * allows offer, poll and iteration from several threads at once.
     */
    Queue<Object> breadCrumbsQue;

    /**
     * Starts with an empty queue; records saved in an earlier run come back only after
     * LoadBreadCrumbs is called.
     */
    public NCCRBreadCrumbs(NCCrashReporter nccr, int maxCount)
    {
        crashReporter = nccr;
        this.maxCount = maxCount;
        this.breadCrumbsQue = new ConcurrentLinkedQueue<Object>();
    }

    /**
     * Clearing and then saving writes "[]" to preferences, so the stored copy is emptied as well.
     */
    public void ClearBreadCrumbs()
    {
        breadCrumbsQue.clear();
        SaveBreadCrumbs();
    }

    /**
     * With false the caller gets the live queue itself, so later adds and clears show through it;
     * with true a new queue is built.
     */
    public Queue<Object> GetBreadCrumbs(boolean includeExceptionBreadCrumbs)
    {
        if (!includeExceptionBreadCrumbs)
            return breadCrumbsQue;

        int lastHandledExcptionBreaCrumbsIndex = 0;
        Queue<Object> extendBreadCrumbsQue =
                new ConcurrentLinkedQueue<Object>();
        try
        {
            // Walk backwards until more than one handled exception has been seen,
            // then keep only the breadcrumbs from that point on.
            CopyOnWriteArrayList<Object> tempList =
                    new CopyOnWriteArrayList<Object>(breadCrumbsQue);
            ListIterator li = tempList.listIterator(tempList.size());
            int handledCount = 0;
            int count = 0;
            while (li.hasPrevious())
            {
                // Example: five records e0..e4 where e4 and e2 are handled exceptions. e4 sets
                // handledCount 1 and count 1, e3 gives count 2, e2 gives handledCount 2 and count
                // 3; the next pass sets the index to 5 - 3 + 1 = 3, so only e3 and e4 are
                // returned. With fewer than two found, or the second being e0, the index stays 0
                // and all are returned.
                if (handledCount > 1)
                {
                    lastHandledExcptionBreaCrumbsIndex =
                            breadCrumbsQue.size() - count + 1;
                    break;
                }

                JsonElement element =
                        JsonParser.parseString(li.previous().toString());
                if (element != null)
                {
                    // A numeric "type" prints as its digits, e.g. "1"; a record without "type"
                    // throws here, and the catch below leaves the index at 0.
                    String type =
                            element.getAsJsonObject().get("type")
                                    .toString();

                    if (Integer.valueOf(type).intValue() == BREADCRUMB_TYPE.HANDLED_EXCEPTION.getValue())
                    {
                        handledCount ++;
                    }
                }
                count ++;
            }
        }
        catch (JsonSyntaxException e)
        {
            // Any failure while scanning lands in these handlers with the index still 0, so the
            // whole queue is copied below.
            NCCRLogManager.w("JsonSyntaxException : GetBreadCrumbs JSON 데이터 변환에 실패하였습니다.");
        }
        catch (JsonParseException e)
        {
            NCCRLogManager.w("JsonParseException : GetBreadCrumbs JSON 데이터 변환에 실패하였습니다.");
        }
        catch (Exception e)
        {
            NCCRLogManager.w("GetBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
        }

        // Copies from the live queue, not the snapshot, keeping records whose position is at or
        // after the computed index, in their original order.
        int index = 0;
        Iterator it = breadCrumbsQue.iterator();
        while (it.hasNext())
        {
            Object o = it.next();
            if (index >= lastHandledExcptionBreaCrumbsIndex)
                extendBreadCrumbsQue.add(o);
            index ++;
        }
        return extendBreadCrumbsQue;
    }

    public boolean LeaveBreadCrumb(String breadcrumb)
    {
        return LeaveBreadCrumb(breadcrumb, BREADCRUMB_TYPE.USER_DEFINED, null);
    }

    public boolean LeaveBreadCrumb(String breadcrumb, BREADCRUMB_TYPE type)
    {
        return LeaveBreadCrumb(breadcrumb, type, null);
    }

    /**
     * A null breadcrumb or type is rejected. A null time becomes the current ISO-8601 timestamp. Text is
     * cut to its first 240 characters.
     */
    public boolean LeaveBreadCrumb(String breadcrumb, BREADCRUMB_TYPE type, String time)
    {
        if (breadcrumb == null || type == null)
            return false;

        if (time == null)
            time = TimeStampUtil.getISO8601StringForCurrentDate();

        JsonObject breadCrumbsJson = new JsonObject();

        try
        {
            String crumb =
                    breadcrumb.length() >= 240 ? breadcrumb.substring(0, 240) : breadcrumb;

            // Drop the oldest entries first so the size stays at maxCount. size() on
            // ConcurrentLinkedQueue walks the whole queue.
            while (breadCrumbsQue.size() >= maxCount && breadCrumbsQue.poll() != null)
            {
            }

            // The record stores the numeric code, not the constant name, which is what
            // GetBreadCrumbs parses back.
            breadCrumbsJson.addProperty("type", type.getValue());
            breadCrumbsJson.addProperty("breadcrumb", crumb);
            breadCrumbsJson.addProperty("time", time);
        }
        catch (NullPointerException e)
        {
            NCCRLogManager.e("LeaveBreadCrumb 문자열 자르기에 실패하였습니다.");
        }
        catch (JsonSyntaxException e)
        {
            NCCRLogManager.e("LeaveBreadCrumb JSON 데이터 입력에 실패하였습니다.");
        }
        catch (Exception e)
        {
            NCCRLogManager.e("LeaveBreadCrumb : 처리하지 않은 예외가 발생하였습니다");
        }

        // Runs even after a caught exception above, so the record may lack some properties. Each
        // successful add rewrites the whole stored copy.
        boolean result = breadCrumbsQue.offer(breadCrumbsJson);
        if (result == true)
            SaveBreadCrumbs();
        else
            NCCRLogManager.e("LeaveBreadCrumb : breadCrumbsQue.offer failed !!!");
        return result;
    }

    /**
     * Reads the text written by SaveBreadCrumbs. With no stored value the method returns before
     * clearing, so the in-memory queue is kept as it is.
     */
    public void LoadBreadCrumbs()
    {
        Context appContext = crashReporter.GetApplicationContext();
        SharedPreferences prefs =
                appContext.getSharedPreferences("nccrBreadCrumb",
                        Context.MODE_PRIVATE);
        if (null == prefs)
            return;

        String strLogMessage = prefs.getString("breadCrumbs", null);
        if (null == strLogMessage)
            return;

        try
        {
            // Cleared before parsing, so a stored value that is not a JSON array of objects leaves
            // the queue empty, or holding only the records offered before the failure.
            breadCrumbsQue.clear();

            JsonElement element =
                    JsonParser.parseString(strLogMessage);
            if (element != null)
            {
                // getAsJsonArray throws IllegalStateException for a non-array value, which the
                // generic catch below handles.
                JsonArray breadCrumbsJson = element.getAsJsonArray();
                NCCRLogManager.v(breadCrumbsJson.toString());
                for (int i = 0; i < breadCrumbsJson.size(); i++)
                {
                    JsonObject info =
                            (JsonObject) breadCrumbsJson.get(i)
                                    .getAsJsonObject();
                    breadCrumbsQue.offer(info);
                }
            }

        }
        catch (JsonSyntaxException e)
        {
            NCCRLogManager.e("JsonSyntaxException : LoadBreadCrumbs JSON 데이터 로딩에 실패하였습니다.");
            e.printStackTrace();
        }
        catch (JsonParseException e)
        {
            NCCRLogManager.e("JsonParseException : LoadBreadCrumbs JSON 데이터 로딩에 실패하였습니다.");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            NCCRLogManager.e("LoadBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
        }
    }

    public void SaveBreadCrumbs()
    {
        // An empty queue is written as an empty array, so after ClearBreadCrumbs the previously
        // saved text is replaced and a later load stays empty.
        if (breadCrumbsQue == null)
            return;

        Context appContext = crashReporter.GetApplicationContext();

        try
        {
            SharedPreferences prefs =
                    appContext.getSharedPreferences("nccrBreadCrumb", Context.MODE_PRIVATE);
            // AbstractCollection.toString joins the elements as "[a, b]", and each JsonObject
            // prints as JSON, so the text is a JSON array that LoadBreadCrumbs can parse.
            String breadCrumbsJson = breadCrumbsQue.toString();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit()
                    .putString("breadCrumbs", breadCrumbsJson).apply();
        }
        catch (Exception e)
        {
            NCCRLogManager.e("SaveBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
        }
    }


    /**
     * Removing "a" inside the for-each loop changes the list during iteration, so the iterator's
     * next call throws ConcurrentModificationException, which leaves the method uncaught.
     */
    public void crashTest()
    {
        List<String> crashTest = new ArrayList<String>();
        crashTest.add("a");
        crashTest.add("b");
        crashTest.add("c");
        crashTest.add("d");

        for (String str : crashTest)
        {
            if ("a".equals(str))
            {
                crashTest.remove(str);
            }
        }
    }

}
