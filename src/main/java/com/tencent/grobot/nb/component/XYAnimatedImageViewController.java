package com.tencent.grobot.nb.component;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.grobot.system.Files;
import com.tencent.grobot.system.Threads;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

@HippyController(name = "XYAnimatedImageView")
public class XYAnimatedImageViewController extends HippyViewController<XYAnimatedImageView> {

    @Override
    protected XYAnimatedImageView createViewImpl(Context context) {
        final XYAnimatedImageView view = new XYAnimatedImageView(context);
        return view;
    }

    @HippyControllerProps(name = "images", defaultType = "string", defaultString = "")
    public void setImageUrls(final XYAnimatedImageView view, String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            String images = jsonObject.optString("images");
            if (images == null || TextUtils.isEmpty(images)) {
                return;
            }
            images = images.substring(1, images.length()-2);
            String[] imageArr = images.split(",");
            if (imageArr == null || imageArr.length == 0) {
                return;
            }
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < imageArr.length; i++) {
                // The quote and backslash removal runs on the joined path, so it also strips those
                // characters from the package-path prefix.
                list.add("file://" + getLocalBitmapPath(imageArr[i]).replace("\"", "").replace("\\", ""));
            }
            view.setImageUrls(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getLocalBitmapPath(String url) {
        return Files.getLocalNBPackagePath() + File.separator + url;
    }

    @HippyControllerProps(name = "animating", defaultType = "boolean", defaultBoolean = false)
    public void setAnimating(final XYAnimatedImageView view, final boolean animating) {
        // The view call runs later on the main thread, after this setter has returned.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                view.startImageAnimation(animating);
            }
        });
    }

    @HippyControllerProps(name = "duration", defaultNumber = 0.0D, defaultType = "number")
    public void setDuration(final XYAnimatedImageView view, final double duration) {
        view.setDuration(duration);
    }

    @HippyControllerProps(name = "repeatCount", defaultNumber = 0.0D, defaultType = "number")
    public void setRepeatCount(final XYAnimatedImageView view, final int repeatCount) {
        view.setRepeatCount(repeatCount);
    }

    @Override
    protected void onManageChildComplete(XYAnimatedImageView view) {
        TLog.d("MyViewController", "onManageChildComplete");
    }

    @Override
    public void dispatchFunction(XYAnimatedImageView view, String functionName, HippyArray params) {
        // A null function name throws NullPointerException here before the base dispatcher sees
        // it.
        Objects.requireNonNull(functionName);
        super.dispatchFunction(view, functionName, params);
    }
}
