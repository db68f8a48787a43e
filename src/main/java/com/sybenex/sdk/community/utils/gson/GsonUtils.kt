/*
 * Builds Gson instances that skip fields annotated with Exclude, leave HTML characters unescaped,
 * and default to lowercase underscore-separated field names.
 */
package com.sybenex.sdk.community.utils.gson

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils {
    /**
     * JvmOverloads lets Java callers use a no-argument gson() that applies the underscore default.
     */
    @JvmOverloads
    fun gson(fieldNamingPolicy: FieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES): Gson = GsonBuilder()
        .setExclusionStrategies(AnnotationExclusionStrategy())
        .disableHtmlEscaping()
        .setFieldNamingPolicy(fieldNamingPolicy)
        .create()
}
