package kr.fennevio.redis.lettuce

import io.lettuce.core.RedisFuture
import io.lettuce.core.api.StatefulRedisConnection
import io.lettuce.core.api.async.RedisAsyncCommands
import kotlinx.coroutines.future.await

class Redis<K, V>(private val connection: StatefulRedisConnection<K, V>) {

    suspend operator fun <R> invoke(block: RedisAsyncCommands<K, V>.() -> RedisFuture<R>): R {
        return connection.async().block().await()
    }

    suspend fun <R> read(block: RedisAsyncCommands<K, V>.() -> RedisFuture<R>): R? {
        return connection.async().block().await()
    }

    /**
     * Sends what the block runs in one flush; the answers of the futures that it adds to the list
     * come back in list order.
     */
    suspend fun pipe(block: suspend RedisAsyncCommands<K, V>.(MutableList<RedisFuture<*>>) -> Unit): List<Any?> {
        val futures = mutableListOf<RedisFuture<*>>()
        connection.setAutoFlushCommands(false)
        try {
            connection.async().block(futures)
            connection.flushCommands()
        } finally {
            connection.setAutoFlushCommands(true)
        }
        return futures.map { it.await() }
    }
}
