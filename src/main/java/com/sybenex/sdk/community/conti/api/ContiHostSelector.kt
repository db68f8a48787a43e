package com.sybenex.sdk.community.conti.api

/**
 * The content server's base URL (the config's contiUrl), read by the network module on each
 * request.
 */
class ContiHostSelector {
    @Volatile
    var url: String = ""
}
