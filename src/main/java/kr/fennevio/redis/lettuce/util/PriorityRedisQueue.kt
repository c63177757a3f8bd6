/*
 * Backs a priority queue with a Redis sorted set under redisKey, where lower scores come out first
 * because every read uses ascending zrange. Values go through the inherited serialize helpers, so
 * pushing an equal value again only updates its score.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.ScoredValue
import kr.fennevio.redis.lettuce.Redis

@Deprecated(message = "pipe 로 인해 다른 쿼리들이 영향받을 수 있어 비권장. pipe 대신 multi 를 사용해야하며 connection pool 필요")
class PriorityRedisQueue<T>(
    private val redis: Redis<String, String>,
    redisKey: String,
    typeRef: Class<T>,
) : RedisQueue<T>(redis, redisKey, typeRef), PrioritySuspendQueue<T> {

    override suspend fun size(): Long {
        return redis { zcard(redisKey) }
    }

    override suspend fun clear() {
        redis { del(redisKey) }
    }

    override suspend fun pop(): T {
        // Reading and removing rank 0 share one pipe so they run back to back; the first result is
        // the zrange list, empty when the set is empty.
        val result = redis.pipe {
            it.add(zrange(redisKey, 0, 0))
            it.add(zremrangebyrank(redisKey, 0, 0))
        }

        return (result.first() as List<String>).firstOrNull().deserializeSafe()
    }

    override suspend fun peek(): T {
        return redis { zrange(redisKey, 0, 0) }.firstOrNull().deserializeSafe()
    }

    override suspend fun push(value: T) {
        // Unscored pushes all get 100.0, so ties among them follow Redis member order.
        redis { zadd(redisKey, ScoredValue.just(100.0, value.serialize())) }
    }

    override suspend fun push(values: List<T>) {
        redis { zadd(redisKey, *values.map { ScoredValue.just(100.0, it.serialize()) }.toTypedArray()) }
    }

    override suspend fun push(value: T, score: Double) {
        redis { zadd(redisKey, score, value.serialize()) }
    }

    override suspend fun push(values: Array<out Pair<T, Double>>) {
        redis { zadd(redisKey, *values.map { ScoredValue.just(it.second, it.first.serialize()) }.toTypedArray()) }
    }

    override suspend fun slice(start: Long, stop: Long): List<T> {
        // stop is exclusive here but inclusive in Redis, so slice(0, 3) reads ranks 0 to 2.
        return redis { zrange(redisKey, start, stop - 1) }.map { deserialize(it) }
    }

    override suspend fun get(idx: Long): T {
        return redis { zrange(redisKey, idx, idx) }.firstOrNull().deserializeSafe()
    }

    override suspend fun elements(): List<T> {
        return redis { zrange(redisKey, 0, -1) }.map { deserialize(it) }
    }

    override suspend fun extend(collection: Collection<Pair<T, Double>>) {
        redis.pipe {
            it.addAll(collection.map { (value, score) -> zadd(redisKey, score, value.serialize()) })
        }
    }
}
