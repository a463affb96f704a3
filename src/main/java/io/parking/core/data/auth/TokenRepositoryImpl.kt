/*
 * Stores each Token as Gson JSON in SharedPreferences under its type string. Each operation is
 * wrapped in a Completable or Maybe, so the preferences are touched only when the result is
 * subscribed.
 */
package io.parking.core.data.auth

import android.content.SharedPreferences
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.NoSuchElementException

class TokenRepositoryImpl(
    private val sharedPreferences: SharedPreferences
) : TokenRepository {

    override fun clear(): Completable {
        return Completable.create { emitter ->
            val editor = sharedPreferences.edit()
            // Only these three keys are removed; a token saved under any other type string
            // survives clear.
            editor.remove("access_token")
            editor.remove("refresh_token")
            editor.remove("id_token")
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so completion does not mean the disk write has finished.
            editor.apply()
            emitter.onComplete()
        }
    }

    override fun load(type: String): Maybe<Token> {
        return Maybe.create { emitter ->
            val json = sharedPreferences.getString(type, null)
            if (json != null)
                emitter.onSuccess(Gson().fromJson(json, Token::class.java))
            else
                emitter.onError(NoSuchElementException("Token does not exist"))
        }
    }

    override fun save(vararg tokens: Token): Completable {
        return Completable.create { emitter ->
            val editor = sharedPreferences.edit()
            // A later token with the same type overwrites an earlier one in this batch and any
            // value already stored.
            tokens.forEach { token ->
                editor.putString(token.type, Gson().toJson(token))
            }
            editor.apply()
            emitter.onComplete()
        }
    }
}
