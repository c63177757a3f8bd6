/*
 * Builds the read step for several keys: one MGET whose future yields one KeyValue per key, in the
 * same order as keys.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.KeyValue
import io.lettuce.core.RedisFuture
import io.lettuce.core.api.async.RedisAsyncCommands

class RedisCacheInvokeHitClosure(
    private val keys: List<String>
) : (RedisAsyncCommands<String, String>) -> RedisFuture<List<KeyValue<String, String>>> {
    override operator fun invoke(read: RedisAsyncCommands<String, String>): RedisFuture<List<KeyValue<String, String>>> =
        read.mget(*keys.toTypedArray())
}
