package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject

/**
 * Requests of the social API.
 */
object SocialRequest {

    /**
     * The server answers {token, type}; type "code" means the token is an OAuth client code.
     */
    fun getAccessToken(loginCode: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val jsonObject = NcJSONObject()
        jsonObject.put("auth_provider_code", loginCode)
        return NcHttpRequest(1, "/social/v1.0/access_token", jsonObject, NcAccessToken(NcAccessToken.Type.SESSION, sessionToken), listener)
    }
}
