/*
 * Contract for saving, loading and clearing tokens keyed by their type string.
 */
package io.parking.core.data.auth

import io.reactivex.Completable
import io.reactivex.Maybe

interface TokenRepository {
    fun clear(): Completable
    fun load(type: String): Maybe<Token>
    fun save(vararg tokens: Token): Completable
}
