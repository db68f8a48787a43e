/*
 * Checks an Int argument against optional inclusive bounds set through chained setMin and setMax
 * calls, and describes the failure in a message. Either bound may be absent; with neither set, any
 * non-null value passes.
 */
package com.sybenex.android.mop.internal.validate

internal class RangeValidator(name: String, value: Int) : AbstractValidator<Int>(name, value) {

    private var min: Int? = null
    private var max: Int? = null

    /**
     * The first matching case wins; for example, with min 1, max 10 and value 0, the message says
     * the value must be between 1 and 10.
     */
    override fun getDisplayErrorMessage(): String = when {
        value == null ->
            "Argument $name cannot be null."
        min != null && max != null && value !in (min!!..max!!) ->
            "Argument $name is $value. Must be between $min and $max."
        min != null && value < min!! ->
            "Argument $name is $value. Must be greater than or equal to $min."
        max != null && value > max!! ->
            "Argument $name is $value. Must be less than or equal to $max."
        else ->
            "Argument $name is $value."
    }


    /**
     * Both bounds are inclusive, so a value equal to min or max is valid.
     */
    override fun isValid(): Boolean =
            if (value == null) false
            else if (min != null && value < min!!) false
            else if (max != null && value > max!!) false
            else if (min != null && max != null && value !in (min!!..max!!)) false
            else true

    override fun getDisplayValue(): String =
            value.toString()

    /**
     * Returns this so bounds can be chained, as in RangeValidator("n", 5).setMin(1).setMax(10).
     */
    fun setMax(max: Int): RangeValidator = apply {
        this.max = max
    }

    fun setMin(min: Int): RangeValidator = apply {
        this.min = min
    }
}
