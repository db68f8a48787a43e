/*
 * Full-screen image browser dialog: a ViewPager of photo pages, a row of indicator dots and an
 * optional save button. SafeDialog's constructor calls initView, which inflates the layout, finds
 * the views and creates the save delegate. It then calls initData, which sets up the adapter, page
 * listener and save button and depends on those views. Callers can style the dots with setDotImage
 * or setDotImageColor and open the dialog with setImagesAndShow. That method fills the URL list,
 * refreshes the pager, selects the start page and rebuilds the dots. Page changes move the focused
 * dot through updateIndicator, and the adapter records the visible PhotoView so onClick can save
 * its drawable.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.grobot.R;
import com.tencent.grobot.common.FastClickUtils;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.photo.SavePhotoDelegate;
import com.tencent.grobot.system.Threads;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.dialog.photoview.OnOutsidePhotoTapListener;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoBrowsingDialog extends SafeDialog implements View.OnClickListener {

    private PhotoViewPager photoViewPager;
    /**
     * Java runs these field initializers after SafeDialog's constructor returns, so imageUrls,
     * positions, colors and sizes are reset at that point. Fields without initializers keep what
     * initView and initData assigned.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private LinearLayout indicatorLayout;
    /**
     * Index of the page whose dot is focused and which onClick saves. oldPosition holds the
     * previously focused index, so updateIndicator can unfocus it.
     */
    private int curPosition = 0;
    private int oldPosition = 0;
    /**
     * Hex color strings for Color.parseColor. Dots are tinted only when both are non-empty and no
     * dot images are set.
     */
    private String focusColor = "";
    private String unfocusColor = "";
    /**
     * When both URLs are non-empty, dots show these remote images instead of the built-in
     * drawables.
     */
    private String focusImgUrl = "";
    private String unfocusImgUrl = "";
    /**
     * Dot sizes and spacing are in dp and are converted with dip2px when applied.
     */
    private int focusIconSize = 10;
    private int unfocusIconSize = 10;
    private int dotSpace = 11;
    /**
     * Set by the adapter's setPrimaryItem, so it tracks the page currently shown.
     */
    private PhotoView currentView;
    private SavePhotoDelegate savePhotoDelegate;
    private ImageView saveBtn;

    public PhotoBrowsingDialog(Context context) {
        super(context);
    }

    /**
     * Rebuilds the dot row from scratch, one ImageView per URL. With an empty list it returns
     * early and leaves any previous dots in place.
     */
    private void initIndicate() {

        if (imageUrls == null || imageUrls.size() <= 0) {
            return;
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {

            ImageView image = new ImageView(context);
            // This local value shadows the field and reads the pager's own current item, so focus
            // follows the pager rather than curPosition.
            int curPosition = photoViewPager.getCurrentItem();
            LinearLayout.LayoutParams lp = null;
            if (i == curPosition) {
                lp = new LinearLayout.LayoutParams
                        (ViewUtils.dip2px(context, focusIconSize), ViewUtils.dip2px(context, focusIconSize));
            } else {
                lp = new LinearLayout.LayoutParams
                        (ViewUtils.dip2px(context, unfocusIconSize), ViewUtils.dip2px(context, unfocusIconSize));
            }
            // Only dots after the first get a left margin, so three dots get margins 0, dotSpace
            // and dotSpace.
            if (i != 0) {
                lp.leftMargin = ViewUtils.dip2px(context, dotSpace);
            }
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.CENTER);
            Resources res = context.getResources();
            if (TextUtils.isEmpty(focusImgUrl) || TextUtils.isEmpty(unfocusImgUrl)) {

                image.setBackgroundDrawable(res.getDrawable(i == curPosition ? R.drawable.dialog_pic_focus
                        : R.drawable.dialog_pic_unfocus));
                if (!TextUtils.isEmpty(focusColor) && !TextUtils.isEmpty(unfocusColor)) {
                    // Tinting treats the built-in background as a GradientDrawable and is applied
                    // only on Android O and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            GradientDrawable tempG = (GradientDrawable) (image.getBackground());
                            if (tempG != null) {
                                if (i == photoViewPager.getCurrentItem()) {
                                    tempG.setColor(Color.parseColor(focusColor));
                                } else {
                                    tempG.setColor(Color.parseColor(unfocusColor));
                                }
                                image.setBackground(tempG);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            focusColor = "";
                            unfocusColor = "";
                        }
                    }
                }
            } else {
                // In the remote-image branch the dot size comes only from the layout params chosen
                // above.
                if (i == curPosition) {
                    ImageBridge.loadImage(context, focusImgUrl,  -1, -1, -1, image);
                } else {
                    ImageBridge.loadImage(context, unfocusImgUrl,  -1, -1, -1, image);
                }
            }
            indicatorLayout.addView(image);
        }
    }

    /**
     * Moves focus from the previous dot to the dot at position, touching only those two children.
     * curPosition is updated before the lookup, so it changes even when a child is missing and the
     * method returns.
     */
    private void updateIndicator(int position) {
        oldPosition = curPosition;
        curPosition = position;
        View oldView = indicatorLayout.getChildAt(oldPosition);
        View currentView = indicatorLayout.getChildAt(curPosition);
        if (oldView == null || currentView == null) {
            return;
        }
        Resources res = FuncUtils.getContext().getResources();
        ImageView oldImage = (ImageView) oldView;
        ImageView currentImage = (ImageView) currentView;

        // This follows the same drawable-or-remote rule as initIndicate, so both paths style dots
        // alike.
        if (TextUtils.isEmpty(focusImgUrl) || TextUtils.isEmpty(unfocusImgUrl)) {
            oldImage.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_pic_unfocus));
            currentImage.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_pic_focus));
            if (!TextUtils.isEmpty(focusColor) && !TextUtils.isEmpty(unfocusColor)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    GradientDrawable tempG1 = (GradientDrawable) (oldImage.getBackground());
                    GradientDrawable tempG2 = (GradientDrawable) (currentImage.getBackground());
                    if (tempG1 != null) {
                        tempG1.setColor(Color.parseColor(unfocusColor));
                        oldImage.setBackground(tempG1);
                    }
                    if (tempG2 != null) {
                        tempG2.setColor(Color.parseColor(focusColor));
                        currentImage.setBackground(tempG2);
                    }
                }
            }
        } else {
            // Focused and unfocused sizes can differ, so both dots are resized before their images
            // are reloaded.
            LinearLayout.LayoutParams currentLp = (LinearLayout.LayoutParams)(currentImage.getLayoutParams());
            currentLp.width = ViewUtils.dip2px(context, focusIconSize);
            currentLp.height = ViewUtils.dip2px(context, focusIconSize);
            currentImage.setLayoutParams(currentLp);

            LinearLayout.LayoutParams oldLp = (LinearLayout.LayoutParams)(oldImage.getLayoutParams());
            oldLp.width = ViewUtils.dip2px(context, unfocusIconSize);
            oldLp.height = ViewUtils.dip2px(context, unfocusIconSize);
            oldImage.setLayoutParams(oldLp);
            ImageBridge.loadImage(context, focusImgUrl, -1, -1, -1, currentImage);
            ImageBridge.loadImage(context, unfocusImgUrl, -1, -1, -1, oldImage);
        }
    }

    @Override
    public void dismissCustomDialog() {
        if(context instanceof Activity) {
            FuncUtils.hideVirtualNavigation((Activity)context);
        }
        super.dismissCustomDialog();
        try {
            JSONObject json = new JSONObject();
            json.put("eventType", "1003");
            json.put("itemId", "7043");
            FuncUtils.reportLog(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        setFullScreen(true);
        // Replaces the list with a fresh one. The adapter always reads the field, so it sees
        // whichever list is current.
        imageUrls = new ArrayList<>();
        photoAdapter = new PhotoAdapter();
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores page indices beyond the URL list so updateIndicator never works on a dot
                // that has no image.
                if (position < imageUrls.size()) {
                    updateIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The save button is shown only when the delegate reports it is available, and this dialog
        // handles its clicks.
        if (savePhotoDelegate.isAvailable()) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);
        } else {
            saveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {

        setFullScreen(true);
        Window win = getWindow();
        // Without a window, the views stay unassigned.
        if (win == null) {
            return;
        }
        // Inflation and resources use FuncUtils.getContext() instead of the context given to the
        // constructor.
        Context context = FuncUtils.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        savePhotoDelegate = new SavePhotoDelegate(context);
        win.setContentView(mInflater.inflate(R.layout.dialog_photo_browsing, null));
        win.setBackgroundDrawable(res.getDrawable(R.drawable.dialog_full_bg));
        photoViewPager = win.findViewById(R.id.photoBrowsing);
        saveBtn = win.findViewById(R.id.savePhoto);
        indicatorLayout = win.findViewById(R.id.indicator);
    }


    /**
     * Builds one PhotoView per URL, reading imageUrls each time so the current list is used.
     */
    class PhotoAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imageUrls == null ? 0: imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its view, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (position < getCount()) {
                String url = imageUrls.get(position);
                PhotoView photoView = new PhotoView(context);
                // Tapping either outside the photo or on it closes the dialog.
                photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView) {
                        dismissCustomDialog();
                    }
                });

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                ImageBridge.loadImage(context, url, -1, -1,-1, photoView);
                container.addView(photoView);
                return photoView;
            } else {
                // Positions past the list are passed to the PagerAdapter default.
                return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if ( object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof PhotoView) {
                currentView = (PhotoView) object;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so a new URL
            // list replaces the old pages.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        // Debounces repeated taps.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        // Without permission it shows a toast, asks for permission and stops, so the user has to
        // tap again once permission is granted.
        if(!savePhotoDelegate.checkStoragePermission()) {
            ToastUtils.getInstance().showTextToast(context, context.getString(R.string.need_open_album_permission), 0);
            savePhotoDelegate.requestStoragePermission();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("eventType", "1002");
            json.put("itemId", "7044");
            FuncUtils.reportLog(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean saveSuc = false;
        // Saving needs a valid index and an already loaded drawable; otherwise the failure toast
        // is shown.
        if (curPosition < imageUrls.size() && currentView != null) {
            Drawable drawable = currentView.getDrawable();
            if (drawable != null) {
                String url = imageUrls.get(curPosition);
                if (!TextUtils.isEmpty(url)) {
                    String[] aUrl = url.split("/");
                    // The name joins the last two path segments plus a timestamp, so
                    // ".../dir/pic.png" becomes "dirpic.png_" followed by the current
                    // milliseconds.
                    String imageName = aUrl[aUrl.length - 2] + aUrl[aUrl.length - 1] + "_" + System.currentTimeMillis();
                    saveSuc = savePhotoDelegate.savePhoto(drawable, imageName);
                }
            }
        }
        int textId = saveSuc ? R.string.dialog_save_photo_suc: R.string.dialog_save_photo_fail;
        // The toast is posted to the main thread through the shared main-looper Handler.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                Context context = FuncUtils.getContext();
                ToastUtils.getInstance().showTextToast(context, context.getString(textId), 0);
            }
        });

    }

    /**
     * Stores remote dot images and sizes, then rebuilds the dots. Before setImagesAndShow the list
     * is empty, so the rebuild returns early and the values take effect on the next rebuild.
     */
    public void setDotImage(String focusUrl, String unfocusUrl, int focusIcon, int unfocusIcon, int dSpace) {
        focusImgUrl = focusUrl;
        unfocusImgUrl = unfocusUrl;
        focusIconSize = focusIcon;
        unfocusIconSize = unfocusIcon;
        dotSpace = dSpace;
        initIndicate();
    }

    /**
     * Stores tint colors and rebuilds the dots. The colors are ignored while both dot image URLs
     * are set.
     */
    public void setDotImageColor(String focusColor, String unfocusColor){

        this.focusColor = focusColor;
        this.unfocusColor = unfocusColor;
        initIndicate();
    }

    /**
     * An empty or null list leaves the dialog unchanged and does not show it.
     */
    public void setImagesAndShow(List<String> urls, int position) {

        if (urls == null || urls.size() <= 0) {
            return;
        }
        // curPosition is set before the pager moves. If setCurrentItem changes the page,
        // onPageSelected then calls updateIndicator.
        this.curPosition = position;
        if (imageUrls != null) {
            imageUrls.clear();
        } else {
            imageUrls = new ArrayList<>();
        }
        imageUrls.addAll(urls);
        if (photoViewPager != null) {
            photoAdapter.notifyDataSetChanged();
            // An out-of-range start index is not applied to the pager.
            if (position < imageUrls.size()) {
                photoViewPager.setCurrentItem(position);
            }
        }
        // The dots are rebuilt after the page is selected, so the focused dot matches the pager's
        // current item.
        if (indicatorLayout != null) {
            initIndicate();
        }
        showCustomDialog();
    }

    /**
     * Loads a remote image into the save button, with no placeholder or error drawable.
     */
    public void setSaveBntImage(String url) {
        ImageBridge.loadImage(context, url, -1, -1, -1, saveBtn);
    }
}
