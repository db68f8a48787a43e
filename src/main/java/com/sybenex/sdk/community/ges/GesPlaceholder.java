/*
 * Declares an empty final class with no fields or methods.
 */
package com.sybenex.sdk.community.ges;

public final class GesPlaceholder {
}
