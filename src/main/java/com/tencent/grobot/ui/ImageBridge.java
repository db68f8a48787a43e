/*
 * Loads a possibly scheme-less image URL into an ImageView. It resolves optional placeholder and
 * error drawables and passes everything to the ImageService registered with GRobotManager under
 * that class's simple name. If no such service is registered, nothing is loaded.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.image.ImageService;

import androidx.core.content.ContextCompat;

public class ImageBridge {
    public static void loadImage(Context context, String imageUrl,int defResId, int errorResId, int defWidth,ImageView imageView){
        if (imageUrl != null && (!imageUrl.contains("http")) && (!imageUrl.contains("https"))){
            imageUrl = "http:" + imageUrl;
        }
        Drawable defDrawable = null;
        // A resource id of zero or below means no drawable, so callers pass -1 to skip it.
        if(defResId > 0) {
            defDrawable = ContextCompat.getDrawable(context, defResId);
        }
        Drawable errorDrawable = null;
        if(errorResId > 0) {
            errorDrawable = ContextCompat.getDrawable(context, errorResId);
        }
        ImageService service = (ImageService) GRobotManager.getInstance()
                .getServices(ImageService.class.getSimpleName());
        if(service != null) {
            service.load(context, imageUrl, defDrawable, errorDrawable, defWidth, imageView, null);
        }
    }
}
