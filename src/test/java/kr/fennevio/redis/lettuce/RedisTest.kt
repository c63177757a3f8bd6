package kr.fennevio.redis.lettuce

import io.lettuce.core.RedisClient
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

@Timeout(10)
class RedisTest {

    private val redis = Redis(RedisClient.create(System.getenv("REDIS_URI") ?: "redis://localhost:6379").connect())

    @Test
    fun commandReadAndPipe() = runBlocking {
        redis { del("test:redis", "test:redis:missing") }
        assertEquals("OK", redis { set("test:redis", "1") })
        assertNull(redis.read { get("test:redis:missing") })

        // A command that is not added to the list is still sent.
        val result = redis.pipe {
            incr("test:redis")
            it.add(get("test:redis"))
            it.add(incr("test:redis"))
        }
        assertEquals(listOf("2", 3L), result)

        // Auto-flush is back on after a block that throws, so the next command is answered.
        assertFailsWith<IllegalStateException> { redis.pipe { error("block failed") } }
        assertEquals("3", redis { get("test:redis") })
    }
}
