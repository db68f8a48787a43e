package com.sybenex.sdk.community.utils

import android.content.Context
import com.sybenex.sdk.community.PurpleCommunityCore

object GameEngineUtils {
    /**
     * The Context the engine bridge starts its requests from: the SDK's application context
     * (PermissionUtils starts its activity with FLAG_ACTIVITY_NEW_TASK, so it needs no Activity).
     */
    @JvmStatic
    fun findEngineContext(): Context = PurpleCommunityCore.context
}
