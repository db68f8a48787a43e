package com.sybenex.android.mop.internal

/**
 * One step of a chain of responsibility: perform does the step and hands its result to
 * nextOperator. setNext returns the operator it was given, so that a.setNext(b)?.setNext(c) chains.
 */
abstract class Operator {
    var nextOperator: Operator? = null

    abstract fun perform(vararg data: Any?)

    fun setNext(next: Operator): Operator? {
        nextOperator = next
        return next
    }
}
