/*
 * Computes a value for key with each, records it in miss, then returns it; if each throws, miss
 * stays unchanged.
 */
package kr.fennevio.redis.lettuce.util

class RedisCacheInvokeInlinedMapLambda1(
    private val key: String,
    private val cache: RedisCache,
    private val hit: List<*>,
    private val each: (String) -> Any?,
    private val miss: MutableMap<String, Any?>
) : () -> Any? {
    override fun invoke(): Any? {
        val result = each(key)
        miss[key] = result
        return result
    }
}
