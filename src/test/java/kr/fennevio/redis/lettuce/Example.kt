/*
 * Builds one Redis wrapper over a single connection, shares it with the cache and both queues, and
 * closes the connection before shutting down the client.
 */
@file:Suppress("DEPRECATION")

package kr.fennevio.redis.lettuce

import io.lettuce.core.RedisClient
import kotlinx.coroutines.runBlocking
import kr.fennevio.redis.lettuce.util.PriorityRedisQueue
import kr.fennevio.redis.lettuce.util.RedisCache
import kr.fennevio.redis.lettuce.util.RedisQueue

/** Caches a value, then pushes to and pops from both queues, against the server at REDIS_URI. */
fun main() = runBlocking {
    val client = RedisClient.create(System.getenv("REDIS_URI") ?: "redis://localhost:6379")
    val connection = client.connect()
    val redis = Redis(connection)

    println("cached: " + RedisCache(redis)("example:greeting") { "hello" })

    val queue = RedisQueue(redis, "example:queue", String::class.java)
    // Clearing first keeps items left by an earlier run from being popped.
    queue.clear()
    queue.push(listOf("one", "two"))
    println("queue: ${queue.pop()}, ${queue.pop()}")

    val priority = PriorityRedisQueue(redis, "example:priority", String::class.java)
    priority.clear()
    priority.push("later", 2.0)
    // Pushed last but with the lower score, so it pops first.
    priority.push("sooner", 1.0)
    println("priority: ${priority.pop()}, ${priority.pop()}")

    connection.close()
    client.shutdown()
}
