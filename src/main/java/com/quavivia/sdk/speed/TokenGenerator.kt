package com.quavivia.sdk.speed

internal class TokenGenerator {
    private val lock = Any()
    private var sequence = 0
    private var startId = 0

    fun snapshot(): ServiceSessionToken = synchronized(lock) {
        ServiceSessionToken(sequence, startId)
    }

    /**
     * Each call makes every earlier token stale, even when startId is repeated, because sequence
     * always goes up.
     */
    fun nextToken(startId: Int): ServiceSessionToken = synchronized(lock) {
        sequence += 1
        this.startId = startId
        ServiceSessionToken(sequence, startId)
    }

    /**
     * A token is current only when both its sequence and startId match the latest issued values.
     */
    fun isCurrent(token: ServiceSessionToken): Boolean = synchronized(lock) {
        token.generation == sequence && token.startId == startId
    }
}
