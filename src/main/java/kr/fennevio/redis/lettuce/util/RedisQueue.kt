/*
 * Keeps values as Gson JSON strings in one Redis list, pushing on the right and popping from the
 * left so the oldest value leaves first; each method sends a single command through the shared
 * wrapper.
 */
package kr.fennevio.redis.lettuce.util

import com.google.gson.Gson
import kr.fennevio.redis.lettuce.Redis

/**
 * First-in first-out queue of JSON values in the Redis list at redisKey.
 */
open class RedisQueue<T>(
    private val redis: Redis<String, String>,
    protected val redisKey: String,
    private val typeRef: Class<T>,
) {

    private val gson = Gson()

    protected fun T.serialize(): String = gson.toJson(this)

    protected fun deserialize(value: String): T = gson.fromJson(value, typeRef)

    @Suppress("UNCHECKED_CAST")
    protected fun String?.deserializeSafe(): T = this?.let { deserialize(it) } as T

    open suspend fun size(): Long {
        return redis { llen(redisKey) }
    }

    open suspend fun clear() {
        redis { del(redisKey) }
    }

    open suspend fun pop(): T {
        return redis.read { lpop(redisKey) }.deserializeSafe()
    }

    open suspend fun peek(): T {
        return redis.read { lindex(redisKey, 0) }.deserializeSafe()
    }

    open suspend fun push(value: T) {
        redis { rpush(redisKey, value.serialize()) }
    }

    open suspend fun push(values: List<T>) {
        redis { rpush(redisKey, *values.map { it.serialize() }.toTypedArray()) }
    }

    open suspend fun slice(start: Long, stop: Long): List<T> {
        // Redis LRANGE treats stop as inclusive, so subtracting one makes stop exclusive: slice(1,
        // 3) returns indices 1 and 2.
        return redis { lrange(redisKey, start, stop - 1) }.map { deserialize(it) }
    }

    open suspend fun get(idx: Long): T {
        return redis.read { lindex(redisKey, idx) }.deserializeSafe()
    }

    open suspend fun elements(): List<T> {
        return redis { lrange(redisKey, 0, -1) }.map { deserialize(it) }
    }
}
