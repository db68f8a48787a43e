package com.sybenex.sdk.community.utils.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Class that defines the exclusion strategy.
 */
class AnnotationExclusionStrategy : ExclusionStrategy {
    /**
     * No class is ever skipped; exclusion works only per field through the Exclude annotation.
     */
    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }

    /**
     * @return `true` when the field is annotated with [Exclude]
     */
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        // Applies to both serialization and deserialization, since the strategy is set with
        // setExclusionStrategies.
        return f.getAnnotation(Exclude::class.java) != null
    }
}
