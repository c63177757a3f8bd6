/*
 * Reads one key with GET; the future completes with the stored string, or null when the key is
 * absent.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisFuture
import io.lettuce.core.api.async.RedisAsyncCommands

class RedisCacheInvokeHitClosure2(
    private val key: String
) : (RedisAsyncCommands<String, String>) -> RedisFuture<String> {
    override operator fun invoke(read: RedisAsyncCommands<String, String>): RedisFuture<String> {
        return read.get(key)
    }
}
