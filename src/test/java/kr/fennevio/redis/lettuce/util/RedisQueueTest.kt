/*
 * Runs against a live Redis server, checking insertion order for RedisQueue and ascending-score
 * order for PriorityRedisQueue.
 */
package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisClient
import kotlinx.coroutines.runBlocking
import kr.fennevio.redis.lettuce.Redis
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RedisQueueTest {

    private val redis = Redis(RedisClient.create(System.getenv("REDIS_URI") ?: "redis://localhost:6379").connect())

    @Test
    fun firstInFirstOut() = runBlocking {
        val queue = RedisQueue(redis, "test:queue", String::class.java)
        // The list key outlives earlier runs, so it is emptied before counting.
        queue.clear()
        queue.push("a")
        queue.push(listOf("b", "c"))
        assertEquals(3, queue.size())
        assertEquals("a", queue.peek())
        // Stop is exclusive, so slice(1, 2) yields only index 1.
        assertEquals(listOf("b"), queue.slice(1, 2))
        assertEquals("c", queue.get(2))
        assertEquals(listOf("a", "b", "c"), listOf(queue.pop(), queue.pop(), queue.pop()))
        // Popping an empty list yields null rather than throwing.
        assertNull(queue.pop())
    }

    @Test
    @Suppress("DEPRECATION")
    fun lowestScoreFirst() = runBlocking {
        val queue = PriorityRedisQueue(redis, "test:priority", String::class.java)
        queue.clear()
        queue.push("plain")
        queue.push("low", 1.0)
        queue.push(arrayOf("mid" to 50.0, "high" to 200.0))
        queue.extend(listOf("first" to 0.0))
        // The unscored push sits between scores 50 and 200 here, and the pushes with lower scores
        // come before it.
        assertEquals(listOf("first", "low", "mid", "plain", "high"), queue.elements())
        assertEquals(listOf("low", "mid"), queue.slice(1, 3))
        assertEquals("first", queue.pop())
        assertEquals("low", queue.peek())
        assertEquals(4, queue.size())
    }
}
