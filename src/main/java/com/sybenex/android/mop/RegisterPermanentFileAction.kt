/*
 * Wraps a permanent-file registration as a function of an access token; invoking it ignores the
 * token and forwards the stored values.
 */
package com.sybenex.android.mop

internal class RegisterPermanentFileAction (
    private val tokenId: String,
    private val extraData: Map<String, Any?>,
    private val callback: NcCallback,
    private val meta: MetaData
): (String) -> Unit {
    override fun invoke(accessToken: String) {
        UserManager.registerPermanentFile(tokenId, extraData, callback, meta)
    }
}
