package com.sybenex.sdk.community.utils.gson

/**
 * Marks a field that GsonUtils' Gson leaves out (AnnotationExclusionStrategy).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
