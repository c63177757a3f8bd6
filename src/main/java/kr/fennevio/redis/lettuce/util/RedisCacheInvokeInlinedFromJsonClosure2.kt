/*
 * An anonymous-style TypeToken of Any, letting Gson parse JSON without a concrete target class.
 */
package kr.fennevio.redis.lettuce.util

import com.google.gson.reflect.TypeToken

class RedisCacheInvokeInlinedFromJsonClosure2 : TypeToken<Any>()
