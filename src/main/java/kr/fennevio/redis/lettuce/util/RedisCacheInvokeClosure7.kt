/*
 * Writes every entry of miss back with one MSET, each value JSON-encoded by cache.gson, then
 * queues a separate EXPIRE for each key.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisFuture
import io.lettuce.core.api.async.RedisAsyncCommands
import java.time.Duration

class RedisCacheInvokeClosure7(
    private val cache: RedisCache,
    private val miss: Map<String, Any?>,
    private val expire: Duration
) : suspend (RedisAsyncCommands<String, String>, List<RedisFuture<*>>) -> Unit {
    override suspend operator fun invoke(
        pipeline: RedisAsyncCommands<String, String>,
        futures: List<RedisFuture<*>>
    ) {
        pipeline.mset(miss
            .map { it.key to cache.gson.toJson(it.value) }
            .toMap()
        )

        // MSET sets no TTL, so this loop follows it; expire.seconds drops fractions, so 1.5 s
        // sends 1.
        miss.keys.forEach { key ->
            pipeline.expire(key, expire.seconds)
        }
    }
}
