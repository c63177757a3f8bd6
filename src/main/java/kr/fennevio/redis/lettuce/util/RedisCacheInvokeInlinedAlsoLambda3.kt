/*
 * Writes one result back: SET stores its JSON from cache.gson, then EXPIRE applies expire in whole
 * seconds.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisFuture
import io.lettuce.core.api.async.RedisAsyncCommands
import java.time.Duration

class RedisCacheInvokeInlinedAlsoLambda3(
    private val result: Any?,
    private val cache: RedisCache,
    private val key: String,
    private val expire: Duration
) : suspend (RedisAsyncCommands<String, String>, List<RedisFuture<*>>) -> Unit {
    override suspend operator fun invoke(
        pipeline: RedisAsyncCommands<String, String>,
        futures: List<RedisFuture<*>>
    ) {
        // Gson encodes a null result as the text "null", so nulls are cached as well.
        pipeline.set(key, cache.gson.toJson(result))
        pipeline.expire(key, expire.seconds)
    }
}
