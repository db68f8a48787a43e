package com.tencent.grobot.biz.preload;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionsException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The packs to fetch ahead of time: the remote "packageConfig" text, a JSON array of
 * {id, url, md5, oriented, fontName, fontUrl}; none (null or blank) is an empty list.
 */
public class PreLoadSession extends Session {
    public final List<Biz> bizList = new ArrayList<>();

    public static class Biz {
        public String id;
        public String url;
        public String md5;
        public String oriented;
        public String fontName;
        public String fontUrl;
    }

    public static PreLoadSession parse(String text) throws SessionsException {
        PreLoadSession session = new PreLoadSession();
        // No package config is nothing to preload.
        if (text == null || text.trim().isEmpty()) {
            return session;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Biz biz = new Biz();
                biz.id = item.optString("id", "");
                biz.url = item.optString("url", "");
                biz.md5 = item.optString("md5", "");
                biz.oriented = item.optString("oriented", "");
                biz.fontName = item.optString("fontName", "");
                biz.fontUrl = item.optString("fontUrl", "");
                session.bizList.add(biz);
            }
        } catch (JSONException e) {
            throw new SessionsException("bad package config: " + text, e);
        }
        return session;
    }
}
