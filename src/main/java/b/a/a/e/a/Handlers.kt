/*
 * Turns RxJava results into listener callbacks, giving each call kind one success consumer and two
 * Throwable consumers. The Mapper consumers react only to IOException, a network failure, with
 * onConnectionError. The ErrorConsumer ones react to every other throwable, such as Retrofit's
 * HttpException for an error status, with onFetchError. So a throwable triggers at most one of the
 * pair.
 */
package b.a.a.e.a

import android.util.Log
import b.a.a.g.UserToken
import io.reactivex.functions.Consumer
import java.io.IOException

class SourcesMapper(private val listener: SourcesListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is IOException) listener.onConnectionError()
    }
}

class SourcesSuccessConsumer(private val listener: SourcesListener) : Consumer<SourcesResponse> {
    override fun accept(sourcesResponse: SourcesResponse) {
        listener.onFetchSuccess(sourcesResponse)
    }
}

class SourcesErrorConsumer(private val listener: SourcesListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable !is IOException) listener.onFetchError()
    }
}

/**
 * Only logs, because NonAdSenseSourcesListener has no error callback, so a failed non-AdSense
 * fetch reaches no listener.
 */
object NonAdSenseMapper : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e("NonAdSenseMapper", "fetchSourcesNonAdSense failed", throwable)
    }
}

class NonAdSenseSuccessConsumer(private val listener: NonAdSenseSourcesListener) : Consumer<SourcesResponse> {
    override fun accept(sourcesResponse: SourcesResponse) {
        listener.onFetchSuccess(sourcesResponse)
    }
}

object NonAdSenseErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e("NonAdSenseErrorConsumer", "fetchSourcesNonAdSense failed", throwable)
    }
}

class UserInitiateMapper(private val listener: UserInitiateListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is IOException) listener.onConnectionError()
    }
}

class UserInitiateSuccessConsumer(private val listener: UserInitiateListener) : Consumer<UserResponse> {
    override fun accept(userResponse: UserResponse) {
        // Saving before notifying means UserToken.get() already returns the new token when the
        // listener runs and starts its next request.
        UserToken.save(userResponse.token)
        listener.onFetchSuccess(userResponse)
    }
}

class UserInitiateErrorConsumer(private val listener: UserInitiateListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable !is IOException) listener.onFetchError()
    }
}
