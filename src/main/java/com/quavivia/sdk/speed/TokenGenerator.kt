package com.quavivia.sdk.speed

internal class TokenGenerator {
    private val lock = Any()
    private var generation = 0
    private var startId = 0

    fun snapshot(): ServiceSessionToken = synchronized(lock) {
        ServiceSessionToken(generation, startId)
    }

    /**
     * Each call makes every earlier token stale, even when startId is repeated, because generation
     * always goes up.
     */
    fun nextToken(startId: Int): ServiceSessionToken = synchronized(lock) {
        generation += 1
        this.startId = startId
        ServiceSessionToken(generation, startId)
    }

    /**
     * A token is current only when both its generation and startId match the latest issued values.
     */
    fun isCurrent(token: ServiceSessionToken): Boolean = synchronized(lock) {
        token.generation == generation && token.startId == startId
    }
}
