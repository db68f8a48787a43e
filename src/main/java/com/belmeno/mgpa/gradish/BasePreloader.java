/*
 * Abstract base for preloaders: subclasses supply Context setup, release, an enabled check and an
 * event hook.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

public abstract class BasePreloader {

    public abstract void release();

    public abstract void init(Context context);

    public abstract boolean isEnabled();

    public abstract void onEvent(String tag,int data, int value2, int result, int replyTime);
}
