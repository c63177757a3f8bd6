package kr.fennevio.redis.lettuce.util

import io.lettuce.core.RedisClient
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kr.fennevio.redis.lettuce.Redis
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class RedisCacheTest {

    private val redis = Redis(RedisClient.create(System.getenv("REDIS_URI") ?: "redis://localhost:6379").connect())
    private val cache = RedisCache(redis)

    @Test
    fun oneKey() = runBlocking {
        redis { del("test:cache") }
        var runs = 0
        assertEquals(listOf(1, 2), cache("test:cache", Duration.ofSeconds(30)) { runs++; listOf(1, 2) })
        assertTrue(redis { ttl("test:cache") } in 20..30)
        assertEquals(listOf(1, 2), cache("test:cache") { runs++; listOf(3) })
        assertEquals(1, runs)
    }

    @Test
    fun listOfKeys() = runBlocking {
        redis { del("test:c1", "test:c2", "test:c3", "test:c4") }
        val computed = mutableListOf<String>()

        // None hit: each runs for every key.
        assertEquals(listOf("TEST:C1", "TEST:C2"), cache(listOf("test:c1", "test:c2")) { computed += it; it.uppercase() })
        assertEquals(listOf("test:c1", "test:c2"), computed)
        assertTrue(redis { ttl("test:c1") } in 1..10)

        // Some hit: only the miss is computed and gets the new expiry; a key that was hit keeps its TTL.
        assertEquals(listOf("TEST:C1", "TEST:C3", "TEST:C2"), cache(listOf("test:c1", "test:c3", "test:c2"), Duration.ofSeconds(60)) { computed += it; it.uppercase() })
        assertEquals(listOf("test:c1", "test:c2", "test:c3"), computed)
        assertTrue(redis { ttl("test:c1") } in 1..10)
        assertTrue(redis { ttl("test:c3") } in 50..60)

        // All hit: nothing is computed.
        assertEquals(listOf("TEST:C3", "TEST:C1"), cache(listOf("test:c3", "test:c1")) { computed += it; "" })
        assertEquals(3, computed.size)

        // A caller's bulk replaces each when none hit.
        assertEquals(listOf("bulk"), cache(listOf("test:c4"), bulk = { listOf("bulk") }) { error("each ran") })
    }
}
