/*
 * Fails a named argument only when its value is null; unlike NotEmptyValidator, an empty string or
 * collection passes.
 */
package com.sybenex.android.mop.internal.validate;

/**
 * 값이 null 이면 실패
 */
public class NotNullValidator extends AbstractValidator<Object> {
    public NotNullValidator(String name, Object value) {
        super(name, value);
    }

    @Override
    public boolean isValid() {
        return value != null;
    }

    @Override
    public String getDisplayErrorMessage() {
        return "Argument " + name + " cannot be null.";
    }
}
