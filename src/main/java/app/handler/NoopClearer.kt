/*
 * Cache clearer whose invoke ignores its argument, for callers that need a clearer but no
 * clearing.
 */
package app.handler

/**
 * A clearer that leaves the cache as it is.
 */
class NoopClearer : (Any?) -> Unit {
    override fun invoke(cache: Any?) {}
}
