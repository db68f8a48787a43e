/*
 * Holds one process-wide snapshot of the player's character. set builds a new immutable
 * GameIdentity that replaces the previous one whole, and get returns it, or null before any set or
 * after clear.
 */
package com.sybenex.sdk.community.characters

/**
 * The player's current character, as the game last set it through PurpleCommunityCore.setGameIdentity.
 */
data class GameIdentity(
    val gameId: String?,
    val serverNo: Int,
    val characterId: String?,
    val characterName: String?,
    val className: String?,
    val guildId: String?,
    val guildName: String?,
    val characterLevel: Int,
) {
    companion object {
        /**
         * Volatile so that a snapshot written by set on one thread is seen by get on another
         * thread without locking.
         */
        @Volatile
        private var current: GameIdentity? = null

        fun set(
            gameId: String?,
            serverNo: Int,
            characterId: String?,
            characterName: String?,
            className: String?,
            guildId: String?,
            guildName: String?,
            characterLevel: Int,
        ) {
            current = GameIdentity(gameId, serverNo, characterId, characterName, className, guildId, guildName, characterLevel)
        }

        fun get(): GameIdentity? = current

        fun clear() {
            current = null
        }
    }
}
