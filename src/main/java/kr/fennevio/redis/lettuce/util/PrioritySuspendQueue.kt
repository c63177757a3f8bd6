/*
 * Suspending push operations for a queue ordered by a numeric score.
 */
package kr.fennevio.redis.lettuce.util

interface PrioritySuspendQueue<T> {

    suspend fun push(value: T, score: Double)

    suspend fun push(values: Array<out Pair<T, Double>>)

    suspend fun extend(collection: Collection<Pair<T, Double>>)
}
