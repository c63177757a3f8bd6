/*
 * Serves values through a Redis read-through cache, storing them as Gson JSON with an expiry per
 * key. The list form reads all keys with one mget. It then returns cached values, mixes cached and
 * newly computed ones, or computes everything when nothing is cached. Only values computed on this
 * call are written back, by mset and then expire for each such key.
 */
package kr.fennevio.redis.lettuce.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Duration
import kr.fennevio.redis.lettuce.Redis

class RedisCache(val redis: Redis<String, String>) {

    /**
     * Used by both invoke forms to decode and to encode, so replacing it changes the JSON format
     * on both paths.
     */
    var gson = Gson()

    /**
     * Results follow the order of keys. bulk must return one value per key in that order, because
     * its values are paired with keys by position.
     */
    suspend inline operator fun <reified T : Any> invoke(keys: List<String>, expire: Duration = Duration.ofSeconds(10), noinline bulk: (() -> List<T>)? = null, noinline each: (String) -> T): List<T> {
        keys.toTypedArray()
            .let {
                redis.read {
                    mget(*it)
                }
            }
            ?.let {
                return when {
                    // A full hit needs one entry per key and a value in each. For example, 3 keys
                    // with 2 values goes to the partial branch.
                    it.size == keys.size && it.all { data -> data.hasValue() } -> {
                        it.map { it.value }.map { v -> gson.fromJson<T>(v, object : TypeToken<T>() {}.type) }
                    }
                    it.any { data -> data.hasValue() } -> {
                        // remained redis caches
                        val missingKeyValues = mutableMapOf<String, T>()

                        // Each key is matched to its entry by key, not by position. A missing or
                        // empty entry is computed by each and kept for write-back.
                        val values = keys.map { key ->
                            it
                                .firstOrNull { v -> v.key == key }
                                ?.takeIf { v -> v.hasValue() }
                                ?.value
                                ?.let { v -> gson.fromJson<T>(v, object : TypeToken<T>() {}.type) }
                                ?: each(key)
                                    .also { v ->
                                        missingKeyValues[key] = v
                                    }
                        }

                        redis.pipe {
                            missingKeyValues
                                .takeIf { map -> map.isNotEmpty() }
                                ?.apply {
                                    mset(
                                        map { (k, v) ->
                                            k to gson.toJson(v)
                                        }.toMap()
                                    )

                                    // this.keys are the map's keys, only the newly written ones;
                                    // entries that were already cached keep their old expiry.
                                    this.keys.forEach { key -> expire(key, expire.seconds) }
                                }
                        }

                        values
                    }
                    else -> {
                        // no caches
                        (bulk ?: { keys.map(each) })().also {
                            // zip pairs by position and stops at the shorter list, so extra bulk
                            // values are not stored.
                            val values = it.map(gson::toJson)
                            redis.pipe {
                                mset(
                                    keys
                                        .zip(values)
                                        .toMap()
                                )

                                keys.forEach { key -> expire(key, expire.seconds) }
                            }
                        }
                    }
                }
            }

        // Reached only when the read block gives null.
        return (bulk ?: { keys.map(each) })().also {
            val values = it.map(gson::toJson)
            redis.pipe {
                mset(
                    keys
                        .zip(values)
                        .toMap()
                )

                keys.forEach { key -> expire(key, expire.seconds) }
            }
        }
    }

    suspend inline operator fun <reified T : Any?> invoke(key: String, expire: Duration = Duration.ofSeconds(10), block: () -> T): T {
        // A null from get falls through to block. Otherwise the cached JSON is decoded and block
        // is not called.
        redis.read { get(key) }
            ?.let { return gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

        return block()
            .also { result ->
                redis.pipe {
                    set(key, gson.toJson(result) ?: "")
                    expire(key, expire.seconds)
                }
            }
    }
}
