package com.sybenex.sdk.community.network.api

/**
 * The outcome of a config or content request: a result, or the message of what failed. A request
 * that fails carries its errorMessage; one that succeeds with no body carries a null result.
 */
data class ApiResult<T>(
    val result: T? = null,
    val errorMessage: String? = null,
) {
    val isSuccessful: Boolean
        get() = errorMessage == null
}
