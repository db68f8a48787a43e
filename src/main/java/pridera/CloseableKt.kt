package pridera

import java.io.Closeable

/**
 * Executes the given *block* and closes this [Closeable] resource gracefully both in the case of
 * normal completion and in the case of exception.
 *
 * If the reading or the writing of this closeable fails with exception, then eventual
 * exception that happens during the flush-and-close operation is added as suppressed to the main exception.
 *
 * @param block function that provides the result of this operation and accepts this resource as parameter.
 */
public inline fun <T : Closeable, R> T.use(block: (T) -> R): R {
    // Records the block's failure so that a later close error is attached to it instead of
    // replacing it.
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        closeFinally(this, exception)
    }
}

/**
 * Closes [modelCloseable] if it is not null; when [cause] is given, a failure while closing
 * is added to it as suppressed instead of being thrown.
 */
public fun closeFinally(modelCloseable: Closeable?, cause: Throwable?) {
    when {
        modelCloseable == null -> {}
        // With no earlier failure, an exception from close reaches the caller.
        cause == null -> modelCloseable.close()
        else ->
            try {
                modelCloseable.close()
            } catch (closeException: Throwable) {
                // The original exception stays the one thrown, and the close error travels with
                // it.
                cause.addSuppressed(closeException)
            }
    }
}
