/*
 * Plays a frame animation by loading a list of image URLs into this image view one after another
 * through the ImageService. A java.util.Timer ticks every period milliseconds and posts
 * imageRunnable to the main thread, where showImage loads the current frame and advances
 * playOrder. Playback starts when the view is attached and URLs are present, and stops after
 * repeatCount passes over the list or on detach. stopAnimation resets the counters, so a later
 * start begins at the first frame.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.grobot.R;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.image.ImageService;
import com.tencent.grobot.system.Threads;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class XYAnimatedImageView extends ImageView implements HippyViewBase {
    /**
     * Set on the first timer tick and cleared by stopAnimation; while true, startImageAnimation
     * returns without restarting.
     */
    private boolean alreadyAnimated;
    /**
     * Checked before each frame, so frames that run after detach load nothing.
     */
    private AtomicBoolean hasAttachToWindows;
    private ArrayList<String> imageUrls;
    Runnable imageRunnable;
    private Context mContext;
    /**
     * Milliseconds between frames, derived in startImageAnimation from playDuration divided by the
     * frame count.
     */
    private int period;
    /**
     * Total milliseconds for one pass over all frames.
     */
    private int playDuration;
    private int playOrder;
    private Timer playTimer;
    /**
     * Passes completed so far, compared against repeatCount.
     */
    private int repeatCount;
    private int repeatTimes;

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return null;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher nativeGestureDispatcher) {
    }

    public XYAnimatedImageView(Context context) {
        this(context, null);
    }

    public XYAnimatedImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public XYAnimatedImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.playTimer = new Timer();
        this.playOrder = 0;
        this.imageUrls = new ArrayList<>();
        this.repeatCount = 1;
        this.repeatTimes = 0;
        this.playDuration = 1;
        this.period = 50;
        this.alreadyAnimated = false;
        this.hasAttachToWindows = new AtomicBoolean(false);
        this.imageRunnable = new Runnable() {

            @Override
            public void run() {
                TLog.d("animate", "order = " + XYAnimatedImageView.this.playOrder);
                // The timer is nulled on stop and the attach flag cleared on detach, so a frame
                // that was already queued does nothing after either.
                if (XYAnimatedImageView.this.playTimer != null && XYAnimatedImageView.this.hasAttachToWindows.get()) {
                    XYAnimatedImageView.this.showImage();
                }
            }
        };
        this.mContext = context;
        initView();
    }

    private void initView() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBackgroundResource(R.drawable.translate);
    }

    public void setDuration(double d) {
        // Converts seconds to milliseconds with truncation, e.g. 0.5 becomes 500 and 0.0015
        // becomes 1.
        this.playDuration = (int) (d * 1000.0d);
    }

    public void setRepeatCount(int i) {
        this.repeatCount = i;
    }

    private void showImage() {
        ArrayList<String> arrayList = this.imageUrls;
        if (arrayList == null || arrayList.size() == 0) {
            stopAnimation();
            return;
        }
        ImageService imageService = (ImageService) GRobotManager.getInstance().getServices(ImageService.class.getSimpleName());
        Drawable drawable = getContext().getDrawable(R.drawable.translate);
        // playOrder stays below the list size because it is reset to 0 after the last index; when
        // the service is not registered nothing loads, but the frame still advances.
        if (imageService != null && this.playOrder <= this.imageUrls.size() - 1) {
            Log.e("animate", "url = " + this.imageUrls.get(this.playOrder));
            imageService.load(getContext(), this.imageUrls.get(this.playOrder), drawable, drawable, 0, this, null);
        }
        this.playOrder++;
        // After the last frame the order wraps to 0 and one pass is counted; e.g. with 3 URLs and
        // repeatCount 1, frames 0, 1 and 2 are shown and then the animation stops.
        if (this.playOrder > this.imageUrls.size() - 1) {
            this.playOrder = 0;
            this.repeatTimes++;
            int i = this.repeatTimes;
            if (i >= this.repeatCount) {
                stopAnimation();
            }
        }
    }

    private void stopAnimation() {
        TLog.e("animate", "stopAnimation");
        Timer timer = this.playTimer;
        if (timer != null) {
            // A cancelled Timer cannot be reused, so it is dropped and startImageAnimation creates
            // a new one.
            timer.cancel();
            this.playTimer = null;
        }
        this.playOrder = 0;
        this.repeatTimes = 0;
        // Removing the queued runnable keeps a frame posted just before stopping from loading.
        Threads.mainThread().removeCallbacks(this.imageRunnable);
        this.alreadyAnimated = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.hasAttachToWindows.set(true);
        // Animation starts here only if URLs were set before attachment; setImageUrls itself does
        // not start playback.
        startImageAnimation(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.hasAttachToWindows.set(false);
        TLog.e("animate", "onDetachedFromWindow stopAnimation");
        stopAnimation();
    }

    public void setImageUrls(ArrayList<String> arrayList) {
        // Replaces the earlier URLs in the existing list without resetting playOrder.
        this.imageUrls.clear();
        this.imageUrls.addAll(arrayList);
    }

    public void startImageAnimation(boolean animating) {
        TLog.e("animate", "showImage");
        ArrayList<String> arrayList = this.imageUrls;
        if (arrayList != null && arrayList.size() != 0 && this.hasAttachToWindows.get()) {
            // A running animation is left as is, so new URLs or durations take effect only after
            // stopAnimation.
            if (this.alreadyAnimated) {
                TLog.e("animate", "showImage return");
            } else if (animating) {
                if (this.playTimer != null) {
                    stopAnimation();
                }
                this.playTimer = new Timer();
                // Timer rejects a period of zero, so keep at least one millisecond per frame
                this.period = Math.max(1, this.playDuration / this.imageUrls.size());
                // With a duration of 1 second and 4 URLs the period is 1000 / 4 = 250 ms; the
                // default playDuration of 1 over 3 URLs gives 0, raised to 1. The first tick also
                // waits one period.
                this.playTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // A tick may still run after stopAnimation set the timer field to null, so
                        // it posts nothing then.
                        if (XYAnimatedImageView.this.playTimer != null) {
                            XYAnimatedImageView.this.alreadyAnimated = true;
                            Threads.mainThread().post(XYAnimatedImageView.this.imageRunnable);
                        }
                    }
                }, (long) this.period, (long) this.period);
            } else {
                // Calling with false stops any playback and resets to the first frame.
                stopAnimation();
            }
        }
    }

    @Override
    public void setTag(Object obj) {
        super.setTag(obj);
    }
}
