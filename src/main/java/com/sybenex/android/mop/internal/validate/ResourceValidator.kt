/*
 * Checks that a string names an existing Android resource of at least one registered type, looking
 * it up through ResourceUtils. Types are added with addResourceType or addResourceTypes.
 * setContext must be called before isValid; without a context the check fails, and the error
 * message asks for the context.
 */
package com.sybenex.android.mop.internal.validate

import android.content.Context
import com.sybenex.android.mop.utils.ResourceUtils

internal class ResourceValidator(name: String, value: String) : AbstractValidator<String>(name, value) {

    internal enum class RESOURCE_TYPE {
        STRING, INTEGER, DRAWABLE, MIPMAP, LAYOUT, ID, DIMEN, ARRAY
    }

    /**
     * Created on first use; types added later are appended in order.
     */
    private val types by lazy {
        mutableListOf<RESOURCE_TYPE>()
    }

    private var context: Context? = null

    override fun getDisplayErrorMessage(): String =
            when {
                // The message depends only on whether a context was set, not on which lookups were
                // tried.
                context != null -> "Can not find resource for $name($value). "
                else -> "Context is null. Please call 'setContext()' before validate."
            }

    override fun isValid(): Boolean {
        // Tries each registered type in the order added and stops at the first nonzero result. For
        // example, with [STRING, DRAWABLE] and a name that exists only as a drawable, the second
        // lookup returns true. With no types registered, it returns false.
        context?.let { context ->
            types.forEach {
                val id = when (it) {
                    RESOURCE_TYPE.STRING -> ResourceUtils.getStringResId(context, value)
                    // INTEGER calls getInteger rather than an id lookup, and its result is
                    // compared against 0 like the ids.
                    RESOURCE_TYPE.INTEGER -> ResourceUtils.getInteger(context, value)
                    RESOURCE_TYPE.DRAWABLE -> ResourceUtils.getDrawableResId(context, value)
                    RESOURCE_TYPE.MIPMAP -> ResourceUtils.getMipmapResId(context, value)
                    RESOURCE_TYPE.LAYOUT -> ResourceUtils.getLayoutResId(context, value)
                    RESOURCE_TYPE.ID -> ResourceUtils.getIdResId(context, value)
                    RESOURCE_TYPE.DIMEN -> ResourceUtils.getDimenResId(context, value)
                    RESOURCE_TYPE.ARRAY -> ResourceUtils.getArrayResId(context, value)
                }

                if (id != 0) return true
            }
            return false
        }

        return false
    }

    fun addResourceType(type: RESOURCE_TYPE): ResourceValidator = apply {
        types.add(type)
    }

    fun addResourceTypes(types: List<RESOURCE_TYPE>) = apply {
        this.types.addAll(types)
    }

    fun setContext(context: Context) = apply {
        this.context = context
    }
}
