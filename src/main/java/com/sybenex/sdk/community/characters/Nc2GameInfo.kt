package com.sybenex.sdk.community.characters

/**
 * The game's server and clan (group) ids that fill the ":server_id" and ":clan_id" placeholders of
 * configured URLs (ConfigTranslator's replaceBy).
 */
data class Nc2GameInfo(
    val serverId: Int?,
    val groupId: String?,
)
