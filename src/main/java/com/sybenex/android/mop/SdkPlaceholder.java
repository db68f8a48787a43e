/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.sybenex.android.mop;

public final class SdkPlaceholder { }
