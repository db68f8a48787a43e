/*
 * Keeps a process-wide map from string keys to Session objects behind a lazily built singleton,
 * and maps each session type to its business class. Callers store a session with put and fetch it
 * later with get, for example under CURRENT_SESSION.
 */
package com.tencent.grobot.biz;

import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.other.OtherSession;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.biz.xy.XYSession;

import java.util.HashMap;
import java.util.Map;

/**
 * GRobot 会话管理器。
 *
 * @see com.tencent.grobot.biz.gcloud.GCloudSession
 * @see com.tencent.grobot.biz.xy.XYSession
 * @see com.tencent.grobot.biz.other.OtherSession
 */
public class Sessions
{
    /**
     * A key meant for put and get; this class does not use it itself.
     */
    public static final String CURRENT_SESSION = "current_session";
    private final Map<String, Session> maps = new HashMap<>();

    /**
     * 为指定的会话创建业务装饰者。
     *
     * @param session 会话对象。
     * @return 业务装饰者。
     */
    public static SessionBusiness newBusiness(Session session)
    {
        // Checks OtherSession first, then XYSession. Any other value, including null, is cast to
        // GCloudSession, and an unrelated type fails at that cast with ClassCastException.
        if (session instanceof OtherSession)
        {
            return new OtherBusiness((OtherSession) session);
        }
        else if (session instanceof XYSession)
        {
            return new XYBusiness((XYSession) session);
        }
        else
        {
            return new GCloudBusiness((GCloudSession) session);
        }
    }

    private Sessions()
    {
    }

    /**
     * 获取指定会话。
     *
     * @param key 会话KEY。
     * @return 会话。
     */
    public static Session get(String key)
    {
        // Returns null for a key that was never put.
        return Holder.INSTANCE.maps.get(key);
    }

    /**
     * 设置会话。
     *
     * @param key     会话KEY。
     * @param session 会话。
     */
    public static void put(String key, Session session)
    {
        // Putting an existing key replaces the earlier session.
        Holder.INSTANCE.maps.put(key, session);
    }

    /**
     * 默认单例持有者。
     */
    private static final class Holder
    {
        /**
         * Built on first access to Holder, which happens on the first get or put.
         */
        static final Sessions INSTANCE = new Sessions();
    }
}
