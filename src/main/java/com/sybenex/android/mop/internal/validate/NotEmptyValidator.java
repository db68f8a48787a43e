/*
 * Fails a named argument that is null, or whose text, collection, map, JSON object or JSON array
 * has zero length or size.
 */
package com.sybenex.android.mop.internal.validate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * 값이 null 이거나 비어 있으면(문자열, 컬렉션, 맵, JSON) 실패
 */
public class NotEmptyValidator extends AbstractValidator<Object> {
    public NotEmptyValidator(String name, Object value) {
        super(name, value);
    }

    @Override
    public boolean isValid() {
        // Null is rejected first, so the casts below never see a null value.
        if (value == null) return false;
        if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
        if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
        if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
        if (value instanceof JSONObject) return ((JSONObject) value).length() > 0;
        if (value instanceof JSONArray) return ((JSONArray) value).length() > 0;
        // Any other non-null type, such as a number or boolean, counts as not empty.
        return true;
    }

    @Override
    public String getDisplayErrorMessage() {
        return "Argument " + name + " cannot be null or empty.";
    }
}
