/*
 * Holds one named argument value and its check; subclasses decide validity and the error text,
 * while the base turns the value into display text and a JSON value.
 */
package com.sybenex.android.mop.internal.validate;

/**
 * API 파라미터 하나의 검사
 */
public abstract class AbstractValidator<T> {
    protected final String name;
    protected final T value;

    public AbstractValidator(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public abstract boolean isValid();

    public abstract String getDisplayErrorMessage();

    /**
     * String.valueOf gives the text "null" for a null value, so display never fails.
     */
    public String getDisplayValue() {
        return String.valueOf(value);
    }

    public Object getJsonValue() {
        return value;
    }
}
