/*
 * Holds the current theme (dark or light) and its color palette as a lazily created process-wide
 * singleton that UI code reads through typed getters. The palette starts as a copy of the dark
 * preset. setColor switches the theme and rebuilds every key in keySet from a custom JSON object,
 * falling back per key to the theme preset and then to opaque white. Colors are stored as Android
 * ARGB ints. They are read as "#rrggbbaa" strings, with alpha last, and written back in that form
 * by toJsonString. keySet fixes which keys are filled and exported.
 */
package com.sybenex.android.mop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.drawable.DrawableCompat;

public class NcStyle {

    private static final String TAG = NcStyle.class.getSimpleName();

    private static final String DEFAULT_COLOR = "#ffffffff";

    /**
     * typeValue is the number matched by setColor and compared in BaseNcFragment; typeName is the
     * label written to JSON.
     */
    public enum Type {
        DARK(0, "Dark"),
        LIGHT(1, "Light");

        private final int typeValue;
        private final String typeName;

        Type(int typeValue, String typeName) {
            this.typeValue = typeValue;
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getTypeValue() {
            return typeValue;
        }
    }

    /**
     * The key strings double as the JSON field names read in setColor and written in toJsonString.
     */
    private static class Keys {
        private static final String THEME_TYPE = "theme_type";
        private static final String THEME_COLOR_SET = "theme_color_set";

        private static final String BACKGROUND = "background";
        private static final String BOX = "box";
        private static final String INNER_BOX = "inner_box";
        private static final String SCROLL_LINE = "line1";
        private static final String FOCUS_LINE = "line2";
        private static final String CONFIRM_BUTTON = "button1";
        private static final String CONFIRM_HOVERED_BUTTON = "button1_hovered";
        private static final String CONFIRM_PRESSED_BUTTON = "button1_pressed";
        private static final String CONFIRM_DISABLED_BUTTON = "button1_disabled";
        private static final String CANCEL_BUTTON = "button2";
        private static final String CANCEL_HOVERED_BUTTON = "button2_hovered";
        private static final String CANCEL_PRESSED_BUTTON = "button2_pressed";
        private static final String CANCEL_DISABLED_BUTTON = "button2_disabled";
        private static final String TITLE_TEXT = "text1";
        private static final String CONTENT_TEXT = "text2";
        private static final String BUTTON_TEXT = "button_text1";
        private static final String POINT_TEXT = "point_text";
        private static final String INPUT_FIELD_BOX = "inputfield_box";
        private static final String TEXT_HOVERED = "text_hovered";
        private static final String BUTTON_DISABLED_TEXT = "button_text2";
        private static final String ERROR_TEXT = "error_text";


    }

    private static volatile NcStyle mInstance;
    /**
     * Holds every color key but neither THEME_TYPE nor THEME_COLOR_SET, so only these keys are
     * filled by setColorValues and exported by toJsonString. Being a HashSet, its iteration order
     * is not fixed.
     */
    private static final Set<String> keySet = new HashSet<String>(Arrays.asList(Keys.BACKGROUND, Keys.BOX, Keys.INNER_BOX, Keys.SCROLL_LINE, Keys.FOCUS_LINE, Keys.INPUT_FIELD_BOX
            , Keys.CONFIRM_BUTTON, Keys.CONFIRM_HOVERED_BUTTON, Keys.CONFIRM_PRESSED_BUTTON, Keys.CONFIRM_DISABLED_BUTTON
            , Keys.CANCEL_BUTTON, Keys.CANCEL_HOVERED_BUTTON, Keys.CANCEL_PRESSED_BUTTON, Keys.CANCEL_DISABLED_BUTTON
            , Keys.TITLE_TEXT, Keys.CONTENT_TEXT, Keys.BUTTON_TEXT, Keys.POINT_TEXT, Keys.TEXT_HOVERED, Keys.BUTTON_DISABLED_TEXT, Keys.ERROR_TEXT));

    /**
     * Replaced with a fresh copy in initialize, then updated in place by putKeyValue, so the
     * unmodifiable presets are never written to.
     */
    private Map<String, Integer> currentColorData = new HashMap<>();
    private Type themeType = Type.DARK;


    /**
     * Field initializers run first, so initialize always sees DARK here and copies the dark
     * preset.
     */
    private NcStyle() {
        initialize();
    }

    /**
     * Formats an ARGB int into the "#rrggbbaa" form used by the JSON. It moves the two alpha
     * digits to the end, drops them when fully opaque and lowercases the result. Example:
     * 0xE6000000 formats as "#E6000000", alpha "E6", giving "#000000e6"; 0xFF2E2E2E gives
     * "#2e2e2e".
     */
    private String changeIntToRGBA(int color) {
        String resultRGBA;
        StringBuilder stringBuilder = new StringBuilder();

        String hexString = String.format("#%08X", color);  // 대문자 : %08X, #FFFFFFFF  소문자: %08x  #ffffffff
        String alpha = hexString.substring(1, 3);
        String RGB = hexString.charAt(0) + hexString.substring(3);

        stringBuilder.append(RGB);

        if (!alpha.equals("FF")) stringBuilder.append(alpha);

        resultRGBA = stringBuilder.toString();
        resultRGBA = resultRGBA.toLowerCase();

        return resultRGBA;
    }

    /**
     * Converts "#rrggbbaa" into the "#aarrggbb" form Color.parseColor expects by moving the last
     * two characters after the '#'. Any string of 7 characters or fewer passes through unchanged.
     * Example: "#000000e6" becomes "#e6000000", while "#2e2e2e" is parsed as is. A null string
     * yields opaque white; malformed text makes parseColor throw IllegalArgumentException.
     */
    private static int changeStringToARGB(String color) {

        if (color != null) {
            String argbColor = "";
            if (color.length() > 7) {
                argbColor = color.charAt(0) + color.substring(color.length() - 2) + color.substring(1, color.length() - 2);
            } else
                argbColor = color;

            return Color.parseColor(argbColor);
        } else
            return Color.parseColor(DEFAULT_COLOR);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check inside the lock stops two threads from both
     * constructing one.
     */
    public static NcStyle get() {
        if (mInstance == null) {
            synchronized (NcStyle.class) {
                /*
                 * 2번 이상 초기화되는 경우를 막기 위해 synchronized 안에서 다시 확인
                 */
                if (mInstance == null) {
                    mInstance = new NcStyle();
                }
            }
        }
        return mInstance;
    }

    /**
     * Any key absent from the map reads as opaque white rather than null, so the int-returning
     * getters never unbox a null.
     */
    private Integer getKeyValue(String key) {
        if (currentColorData.containsKey(key))
            return currentColorData.get(key);
        else
            return Color.parseColor(DEFAULT_COLOR);
    }

    private void initialize() {

        if (themeType == Type.DARK)
            currentColorData = new HashMap<String, Integer>(DARK_COLOR_PRESET);
        else if (themeType == Type.LIGHT)
            currentColorData = new HashMap<String, Integer>(LIGHT_COLOR_PRESET);
    }

    /**
     * Fills one key in priority order: a non-empty custom string, then the preset value, then
     * opaque white. A parse failure is caught, logged and resolved by the same preset-then-white
     * fallback. Example: {"box":"zz"} makes parseColor throw, so BOX gets the preset box color.
     */
    private void putKeyValue(String keyString, JSONObject customColorJsonData, Map<String, Integer> mDefaultColorPreset) {
        try {
            if (customColorJsonData != null && !TextUtils.isEmpty(customColorJsonData.optString(keyString))) {
                currentColorData.put(keyString, changeStringToARGB(customColorJsonData.optString(keyString)));
            } else if (mDefaultColorPreset.get(keyString) != null) {
                currentColorData.put(keyString, mDefaultColorPreset.get(keyString));
            } else
                currentColorData.put(keyString, Color.parseColor(DEFAULT_COLOR));
        } catch (Exception e) {
            LogUtils.e(TAG, "Custom Color JSON Exception : ", e);

            if (mDefaultColorPreset.get(keyString) != null) {
                currentColorData.put(keyString, mDefaultColorPreset.get(keyString));
            } else
                currentColorData.put(keyString, Color.parseColor(DEFAULT_COLOR));
        }

    }

    /**
     * Every key in keySet is rewritten, so keys missing from the custom JSON lose any earlier
     * custom value and revert to the preset.
     */
    private void setColorValues(JSONObject customColorJsonData, Map<String, Integer> mDefaultColorPreset) {
        LogUtils.d(TAG, "CustomColorJsonData : " + customColorJsonData);


        for (String keyString : keySet) {
            putKeyValue(keyString, customColorJsonData, mDefaultColorPreset);
        }
    }


    /**
     * Values are written as "#rrggbbaa" or "#rrggbb" and converted once at class load. The maps
     * are wrapped unmodifiable, so readers must copy them before changing anything.
     */
    private final static Map<String, Integer> DARK_COLOR_PRESET = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put(Keys.BACKGROUND, changeStringToARGB("#000000e6"));
            put(Keys.BOX, changeStringToARGB("#2e2e2e"));
            put(Keys.INNER_BOX, changeStringToARGB("#ffffff19"));
            put(Keys.SCROLL_LINE, changeStringToARGB("#404040"));
            put(Keys.FOCUS_LINE, changeStringToARGB("#8c8c8c"));
            put(Keys.CONFIRM_BUTTON, changeStringToARGB("#004c98"));
            put(Keys.CONFIRM_HOVERED_BUTTON, changeStringToARGB("#1a5ea2"));
            put(Keys.CONFIRM_PRESSED_BUTTON, changeStringToARGB("#00356a"));
            put(Keys.CONFIRM_DISABLED_BUTTON, changeStringToARGB("#00254b"));
            put(Keys.CANCEL_BUTTON, changeStringToARGB("#5c5c5c"));
            put(Keys.CANCEL_HOVERED_BUTTON, changeStringToARGB("#6c6c6c"));
            put(Keys.CANCEL_PRESSED_BUTTON, changeStringToARGB("#373737"));
            put(Keys.CANCEL_DISABLED_BUTTON, changeStringToARGB("#2d2d2d"));
            put(Keys.TITLE_TEXT, changeStringToARGB("#ffffffcc"));
            put(Keys.CONTENT_TEXT, changeStringToARGB("#ffffff66"));
            put(Keys.BUTTON_TEXT, changeStringToARGB("#ffffffe5"));
            put(Keys.POINT_TEXT, changeStringToARGB("#007eff"));

            put(Keys.INPUT_FIELD_BOX, changeStringToARGB("#434343ff"));
            put(Keys.TEXT_HOVERED, changeStringToARGB("#ffffffff"));
            put(Keys.BUTTON_DISABLED_TEXT, changeStringToARGB("#ffffff7f"));
            put(Keys.ERROR_TEXT, changeStringToARGB("#da3f34"));

        }
    });

    private final static Map<String, Integer> LIGHT_COLOR_PRESET = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put(Keys.BACKGROUND, changeStringToARGB("#f7f7f7"));
            put(Keys.BOX, changeStringToARGB("#ffffff"));
            put(Keys.INNER_BOX, changeStringToARGB("#f7f7f7"));
            put(Keys.SCROLL_LINE, changeStringToARGB("#e5e5e5"));
            put(Keys.FOCUS_LINE, changeStringToARGB("#b2b2b2"));
            put(Keys.CONFIRM_BUTTON, changeStringToARGB("#004c98"));
            put(Keys.CONFIRM_HOVERED_BUTTON, changeStringToARGB("#1a5ea2"));
            put(Keys.CONFIRM_PRESSED_BUTTON, changeStringToARGB("#00356a"));
            put(Keys.CONFIRM_DISABLED_BUTTON, changeStringToARGB("#003c79"));
            put(Keys.CANCEL_BUTTON, changeStringToARGB("#b2b2b2"));
            put(Keys.CANCEL_HOVERED_BUTTON, changeStringToARGB("#c1c1c1"));
            put(Keys.CANCEL_PRESSED_BUTTON, changeStringToARGB("#7c7c7c"));
            put(Keys.CANCEL_DISABLED_BUTTON, changeStringToARGB("#8e8e8e"));
            put(Keys.TITLE_TEXT, changeStringToARGB("#000000cc"));
            put(Keys.CONTENT_TEXT, changeStringToARGB("#00000066"));
            put(Keys.BUTTON_TEXT, changeStringToARGB("#ffffffe5"));
            put(Keys.POINT_TEXT, changeStringToARGB("#007eff"));

            put(Keys.INPUT_FIELD_BOX, changeStringToARGB("#ffffffff"));
            put(Keys.TEXT_HOVERED, changeStringToARGB("#000000ff"));
            put(Keys.BUTTON_DISABLED_TEXT, changeStringToARGB("#ffffff7f"));
            put(Keys.ERROR_TEXT, changeStringToARGB("#da3f34"));
        }
    });


    /**
     * A value matching neither theme changes nothing, leaving the previous theme and colors in
     * place. A null JSON object resets every key to the chosen preset.
     */
    void setColor(int themeTypeValue, JSONObject customColorJsonData) {

        if (themeTypeValue == Type.DARK.typeValue) {
            themeType = Type.DARK;
            setColorValues(customColorJsonData, DARK_COLOR_PRESET);

        } else if (themeTypeValue == Type.LIGHT.typeValue) {
            themeType = Type.LIGHT;
            setColorValues(customColorJsonData, LIGHT_COLOR_PRESET);

        }

    }

    /**
     * Reports the result through the callback rather than a return value: success carries
     * {"theme_type": "Dark"|"Light", "theme_color_set": {key: "#rrggbb[aa]"}}, and a JSONException
     * yields an INVALID_JSON_DATA error tagged with the metadata's API domain.
     */
    void toJsonString(NcCallback ncCallback, MetaData metaData) {
        JSONObject resultJsonObject = new JSONObject();

        try {
            resultJsonObject.put(Keys.THEME_TYPE, themeType.typeName);

            JSONObject themeColorSetJsonObject = new JSONObject();

            for (String key : keySet) {
                themeColorSetJsonObject.put(key, changeIntToRGBA(getKeyValue(key)));
            }

            resultJsonObject.put(Keys.THEME_COLOR_SET, themeColorSetJsonObject);
            ncCallback.onCompleted(NcResultBuilder.buildSuccess(resultJsonObject));
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
            ncCallback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
        }
    }


    /**
     * Each getter below reads one key through getKeyValue, so it returns the current theme or
     * custom color, or opaque white when the key is absent.
     */
    public int getBackgroundColor() {
        return getKeyValue(Keys.BACKGROUND);
    }

    public int getBoxColor() {
        return getKeyValue(Keys.BOX);
    }

    public int getInnerBoxColor() {
        return getKeyValue(Keys.INNER_BOX);
    }

    public int getScrollLineColor() {
        return getKeyValue(Keys.SCROLL_LINE);
    }

    public int getFocusLineColor() {
        return getKeyValue(Keys.FOCUS_LINE);
    }

    public int getButtonConfirmColor() {
        return getKeyValue(Keys.CONFIRM_BUTTON);
    }

    public int getButtonConfirmHoverColor() {
        return getKeyValue(Keys.CONFIRM_HOVERED_BUTTON);
    }

    public int getButtonConfirmPressedColor() {
        return getKeyValue(Keys.CONFIRM_PRESSED_BUTTON);
    }

    public int getButtonConfirmDisabledColor() {
        return getKeyValue(Keys.CONFIRM_DISABLED_BUTTON);
    }

    public int getButtonCancelColor() {
        return getKeyValue(Keys.CANCEL_BUTTON);
    }

    public int getButtonCancelHoverColor() {
        return getKeyValue(Keys.CANCEL_HOVERED_BUTTON);
    }

    public int getButtonCancelPressedColor() {
        return getKeyValue(Keys.CANCEL_PRESSED_BUTTON);
    }

    public int getButtonCancelDisabledColor() {
        return getKeyValue(Keys.CANCEL_DISABLED_BUTTON);
    }

    public int getTextTitleColor() {
        return getKeyValue(Keys.TITLE_TEXT);
    }

    public int getTextContentColor() {
        return getKeyValue(Keys.CONTENT_TEXT);
    }

    public int getInputFieldBoxColor() {
        return getKeyValue(Keys.INPUT_FIELD_BOX);
    }

    public int getTextHoveredColor(){
        return getKeyValue(Keys.TEXT_HOVERED);
    }

    public int getTextButtonColor() {
        return getKeyValue(Keys.BUTTON_TEXT);
    }

    public int getButtonDisabledTextColor(){
        return getKeyValue(Keys.BUTTON_DISABLED_TEXT);
    }

    public int getTextPointColor() {
        return getKeyValue(Keys.POINT_TEXT);
    }

    public int getErrorTextColor(){
        return getKeyValue(Keys.ERROR_TEXT);
    }

    /**
     * Starts as DARK and changes only when setColor receives a recognized theme value.
     */
    public Type getThemeType() {
        return themeType;
    }

    public static class Utils {
        /**
         * On API 29 and later the vertical scrollbar thumb becomes a rectangle with 2dp rounded
         * corners in the scroll-line color. The outside-inset scrollbar style is applied on every
         * API level.
         */
        public static void applyScrollBarStyle(Context context, View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(com.sybenex.android.mop.Utils.dpToPx(context, 2.0f));
                shape.setColor(NcStyle.get().getScrollLineColor());

                view.setVerticalScrollbarThumbDrawable(DrawableCompat.wrap(shape));
            }
            view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        }
    }

}
