/*
 * Registry of AuthorityResolvers, stored in a CopyOnWriteArrayList so that registration may run
 * alongside lookups. find queries the resolvers in registration order and returns the first
 * non-null result, or null if none answer. finder is the shared instance, and its registrations
 * are never removed.
 */
package app.handler

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the [AuthorityResolver]s that the engine registers.
 */
class ProviderFinder {
    private val resolvers = CopyOnWriteArrayList<AuthorityResolver>()

    fun register(resolver: AuthorityResolver) {
        resolvers.add(resolver)
    }

    /** Asks each resolver in turn; the first non-null answer wins. */
    fun <T> find(block: (AuthorityResolver) -> T?): T? = resolvers.firstNotNullOfOrNull(block)

    companion object {
        @JvmField
        val finder = ProviderFinder()
    }
}
