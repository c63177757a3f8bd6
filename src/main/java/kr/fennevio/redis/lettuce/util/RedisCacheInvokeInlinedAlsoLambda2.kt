/*
 * Stores already-encoded strings under keys with one MSET, then queues an EXPIRE per key using
 * expire in whole seconds.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisFuture
import io.lettuce.core.api.async.RedisAsyncCommands
import java.time.Duration

class RedisCacheInvokeInlinedAlsoLambda2(
    private val values: List<String>,
    private val cache: RedisCache,
    private val keys: List<String>,
    private val expire: Duration
) : suspend (RedisAsyncCommands<String, String>, List<RedisFuture<*>>) -> Unit {
    override suspend operator fun invoke(
        pipeline: RedisAsyncCommands<String, String>,
        futures: List<RedisFuture<*>>
    ) {
        // zip pairs entries by index and stops at the shorter list, and toMap keeps the last value
        // for a repeated key.
        pipeline.mset(keys.zip(values).toMap())
        keys.forEach { key ->
            pipeline.expire(key, expire.seconds)
        }
    }
}
