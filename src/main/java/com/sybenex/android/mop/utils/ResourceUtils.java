/*
 * Looks resources up by name through one cached context whose locale is the SDK language, so text
 * and layouts follow that language rather than the device's. setResource builds and replaces that
 * context, and any lookup builds it on first use. A name that is not found gives id 0, which
 * getString turns into an empty string.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.android.mop.NcPlatformSdk;

import java.util.Locale;

/**
 * 리소스를 이름으로 찾는다. SDK 언어(NcPlatformSdk 의 언어 코드)로 맞춘 context 를 쓰며, 없는 이름은 0 이다.
 */
public class ResourceUtils {
    /**
     * Shared by all callers; written only inside the synchronized methods and read without the
     * lock in isRtl.
     */
    private static Context localeContext;

    /**
     * SDK 언어로 리소스를 다시 읽는다.
     */
    public static synchronized void setResource(Context context) {
        localeContext = createLocaleContext(context);
    }

    private static Context createLocaleContext(Context context) {
        // The application context is preferred, so the static field holds the application rather
        // than the caller's context.
        Context base = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String language = NcPlatformSdk.getLanguageCodeInternal();
        // With no SDK language, the base context is cached as it is and the device locale applies.
        if (TextUtils.isEmpty(language)) return base;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Language tags need hyphens, so a code such as en_US becomes en-US; the configuration is
        // a copy, leaving the base context unchanged.
        configuration.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        return base.createConfigurationContext(configuration);
    }

    public static synchronized Context getLocaleContext(Context context) {
        // Only the first caller's context is used; a language change shows only after setResource
        // is called again.
        if (localeContext == null) setResource(context);
        return localeContext;
    }

    public static Resources getResource(Context context) {
        return getLocaleContext(context).getResources();
    }

    public static boolean isRtl() {
        // Before any lookup the platform's application context is used, so the answer then follows
        // the device layout direction rather than the SDK language.
        Context context = localeContext != null ? localeContext : NcPlatformSdk.getApplicationContext();
        return context != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private static int getResId(Context context, String name, String type) {
        Context locale = getLocaleContext(context);
        return locale.getResources().getIdentifier(name, type, locale.getPackageName());
    }

    public static int getIdResId(Context context, String name) { return getResId(context, name, "id"); }
    public static int getLayoutResId(Context context, String name) { return getResId(context, name, "layout"); }
    public static int getStringResId(Context context, String name) { return getResId(context, name, "string"); }
    public static int getDrawableResId(Context context, String name) { return getResId(context, name, "drawable"); }
    public static int getMipmapResId(Context context, String name) { return getResId(context, name, "mipmap"); }
    public static int getDimenResId(Context context, String name) { return getResId(context, name, "dimen"); }
    public static int getArrayResId(Context context, String name) { return getResId(context, name, "array"); }
    /**
     * Returns the id of the integer resource with that name, not its value.
     */
    public static int getInteger(Context context, String name) { return getResId(context, name, "integer"); }

    /**
     * 이름으로 찾은 레이아웃을 inflate 한다.
     */
    public static View getLayoutInflater(Context context, String layoutName, ViewGroup root) {
        return LayoutInflater.from(context).inflate(getLayoutResId(context, layoutName), root);
    }

    public static String getString(Context context, String name, Object... args) {
        int id = getStringResId(context, name);
        if (id == 0) return "";
        // Format arguments are applied only when some are given, so a string with a literal %
        // comes back as stored when called without them.
        return args == null || args.length == 0 ? getResource(context).getString(id) : getResource(context).getString(id, args);
    }

    public static Drawable getDrawableFromResource(Context context, String name) {
        return getResource(context).getDrawable(getDrawableResId(context, name), null);
    }

    public static Bitmap getBitmapFromResource(Context context, String name) {
        return BitmapFactory.decodeResource(getResource(context), getDrawableResId(context, name));
    }
}
