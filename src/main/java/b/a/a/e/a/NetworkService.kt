/*
 * Fetches news headlines, source lists and a user registration from a backend API for the "za"
 * country id, and reports each outcome to a caller-supplied listener. Each public fetch checks
 * connectivity, builds an RxJava request that runs on the IO scheduler, and delivers the success
 * or failure callback on the Android main thread. The headline, source and user requests each keep
 * their subscription handle in a private field. The matching cancel methods dispose that handle,
 * so cancelling affects only the most recently stored request of that kind.
 */
package b.a.a.e.a

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import b.a.a.a.a.HeadlinesCategory
import b.a.a.a.a.HeadlinesRequest
import b.a.a.e.e.ContentAge
import b.a.a.g.UserToken
import com.sentongoapps.news.security.RawValues
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import nl.sentongo.south_africa_newspapers.R
import kotlin.coroutines.EmptyCoroutineContext

object NetworkService {
    /**
     * Subscription handles for the in-flight requests. A new fetch of the same kind overwrites its
     * field, so an earlier request can no longer be cancelled through it.
     */
    private var sourcesDisposable: Disposable? = null
    private var sourcesNonAdSenseDisposable: Disposable? = null
    private var userDisposable: Disposable? = null
    private var headlinesDisposable: Disposable? = null

    /**
     * Created from BackendApiInitializer() on first use. Kotlin's default lazy is synchronized, so
     * one instance serves every later request from any thread.
     */
    private val backendApi: ApiService by lazy { BackendApiInitializer() }

    /**
     * Sends a headlines request to one of four fetchers, chosen by the request's category. Some
     * inputs produce no listener callback at all. For example, LocalNews with a null or empty
     * sourcesIds returns at the check below and the listener never hears back.
     */
    fun fetchHeadlines(
        headlinesRequest: HeadlinesRequest,
        sourcesIds: List<String>?,
        headlinesListener: HeadlinesListener
    ) {
        // LocalSourceCategoryNews is never fetched here. Any category not matched by the when
        // below also falls to the empty else branch and does nothing.
        if (headlinesRequest.category == HeadlinesCategory.LocalSourceCategoryNews)
            return
        // Computed once before branching, so whichever fetcher runs gets the same cutoff value.
        val contentAge = ContentAge.oldestPublicationTime()
        when (headlinesRequest.category) {
            HeadlinesCategory.LocalNews ->
                if (sourcesIds.isNullOrEmpty())
                    return
                else
                    fetchLocalHeadlines(
                        headlinesRequest.sourceIds,
                        contentAge,
                        sourcesIds,
                        headlinesListener
                    )
            HeadlinesCategory.InterNews ->
                if (sourcesIds.isNullOrEmpty())
                    return
                else
                    fetchInterHeadlines(
                        headlinesRequest.sourceIds,
                        contentAge,
                        sourcesIds,
                        headlinesListener
                    )
            HeadlinesCategory.LocalInterNews ->
                if (sourcesIds.isNullOrEmpty())
                    return
                else
                    fetchMixedHeadlines(
                        headlinesRequest.sourceIds,
                        contentAge,
                        sourcesIds,
                        headlinesListener
                    )
            // This branch tests the request's own sourcesId string rather than the sourcesIds
            // list, so it runs even when the list is null.
            HeadlinesCategory.LocalSourceNews ->
                if (headlinesRequest.sourcesId.isNullOrEmpty())
                    return
                else
                    fetchLocalNewsHeadlines(
                        headlinesRequest.sourcesId,
                        headlinesListener,
                        contentAge
                    )
            else -> {
            }
        }
    }

    // Connected when the active network runs over Wi-Fi, cellular or ethernet
    private fun isNetworkConnected(): Boolean {
        // A null manager skips both branches and falls through to false.
        val connectivityManager = b.a.a.d.a.a.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the active network's capabilities decide. If there is no active
            // network, or it has no capabilities, the result is false.
            if (connectivityManager != null) {
                val networkCapabilities: NetworkCapabilities? =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            }
        } else if (connectivityManager != null) {
            // Before API 23 only Wi-Fi and mobile types count, so an ethernet-only device reports
            // false on this path.
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null &&
                    (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI
                            || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
        return false
    }

    /**
     * Requests headlines for local sources. Every failure, including IO errors, ends in
     * onFetchError. A missing connection found before the request is reported as
     * onConnectionError.
     */
    private fun fetchLocalHeadlines(
        contentType: String,
        contentAge: Long,
        localSourcesIds: List<String>,
        headlinesListener: HeadlinesListener
    ) {
        if (isNetworkConnected())
            // A new scope is made on every call and is not tied to any lifecycle. The coroutine
            // starts at once on the calling thread, so the handle is stored before this returns.
            CoroutineScope(EmptyCoroutineContext).launch(start = CoroutineStart.UNDISPATCHED) {
                // Assigning here replaces any earlier headline handle. cancelFetchHeadlines then
                // disposes only this latest request.
                headlinesDisposable =
                    backendApi.fetchLocalHeadlinesForCountryIdAndLocalSourceIdsAndContentType(
                        "za",
                        ArrayList(localSourcesIds),
                        contentType,
                        contentAge,
                        UserToken.get()
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<HeadlinesResponse> {
                            override fun accept(headlinesResponse: HeadlinesResponse) {
                                headlinesListener.onFetchSuccess(headlinesResponse)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                headlinesListener.onFetchError()
                            }
                        })
            }
        else
            headlinesListener.onConnectionError()
    }

    /**
     * Splits errors between two callbacks so that each failure reports exactly once. An
     * IOException triggers onConnectionError in doOnError and is then skipped by the subscribe
     * error consumer. Any other throwable passes doOnError silently and ends in onFetchError.
     */
    private fun fetchInterHeadlines(
        contentType: String,
        contentAge: Long,
        internationalSourcesIds: List<String>,
        headlinesListener: HeadlinesListener
    ) {
        if (isNetworkConnected())
            // Launched the same way as in fetchLocalHeadlines, so headlinesDisposable is set
            // before this method returns.
            CoroutineScope(EmptyCoroutineContext).launch(start = CoroutineStart.UNDISPATCHED) {
                headlinesDisposable =
                    backendApi.fetchInterHeadlinesForCountryIdAndInterSourceIdsAndContentType(
                        "za",
                        ArrayList(internationalSourcesIds),
                        contentType,
                        contentAge,
                        UserToken.get()
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                if (throwable is IOException) headlinesListener.onConnectionError()
                            }
                        })
                        .subscribe(object : Consumer<HeadlinesResponse> {
                            override fun accept(headlinesResponse: HeadlinesResponse) {
                                headlinesListener.onFetchSuccess(headlinesResponse)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                if (throwable !is IOException) headlinesListener.onFetchError()
                            }
                        })
            }
        else
            headlinesListener.onConnectionError()
    }

    /**
     * Behaves like fetchLocalHeadlines: every error becomes onFetchError. The id list is passed as
     * given instead of being copied into a new ArrayList.
     */
    private fun fetchMixedHeadlines(
        contentType: String,
        contentAge: Long,
        sourcesIds: List<String>,
        headlinesListener: HeadlinesListener
    ) {
        if (isNetworkConnected())
            CoroutineScope(EmptyCoroutineContext).launch(start = CoroutineStart.UNDISPATCHED) {
                headlinesDisposable =
                    backendApi.fetchMixedHeadlinesForCountryIdAndSourceIdsContentType(
                        "za",
                        sourcesIds,
                        contentType,
                        contentAge,
                        UserToken.get()
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<HeadlinesResponse> {
                            override fun accept(headlinesResponse: HeadlinesResponse) {
                                headlinesListener.onFetchSuccess(headlinesResponse)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                headlinesListener.onFetchError()
                            }
                        })
            }
        else
            headlinesListener.onConnectionError()
    }

    /**
     * Fetches headlines for a single source id. It uses the same IOException split as
     * fetchInterHeadlines: connection errors go to onConnectionError and all others to
     * onFetchError.
     */
    private fun fetchLocalNewsHeadlines(
        sourcesId: String,
        headlinesListener: HeadlinesListener,
        contentAge: Long
    ) {
        if (isNetworkConnected())
            CoroutineScope(EmptyCoroutineContext).launch(start = CoroutineStart.UNDISPATCHED) {
                headlinesDisposable = backendApi.fetchLocalHeadlinesForCountryIdAndLocalSourceId(
                    "za",
                    sourcesId,
                    contentAge,
                    UserToken.get()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            if (throwable is IOException) headlinesListener.onConnectionError()
                        }
                    })
                    .subscribe(object : Consumer<HeadlinesResponse> {
                        override fun accept(headlinesResponse: HeadlinesResponse) {
                            headlinesListener.onFetchSuccess(headlinesResponse)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            if (throwable !is IOException) headlinesListener.onFetchError()
                        }
                    })
            }
        else
            headlinesListener.onConnectionError()
    }

    /**
     * On error, the throwable reaches SourcesMapper first through doOnError and then
     * SourcesErrorConsumer. Both are built around the same listener.
     */
    fun fetchSources(sourcesListener: SourcesListener) {
        // Unlike the headline fetches, this request is built outside any coroutine.
        if (isNetworkConnected()) {
            // The handle is assigned synchronously, so cancelFetchSources can dispose it right
            // after this call returns.
            sourcesDisposable = backendApi.fetchSources(
                "za",
                UserToken.get()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(SourcesMapper(sourcesListener))
                .subscribe(SourcesSuccessConsumer(sourcesListener), SourcesErrorConsumer(sourcesListener))
        } else
            sourcesListener.onConnectionError()
    }

    /**
     * Runs without a connectivity check. The listener is handed only to the success consumer,
     * while NonAdSenseMapper and NonAdSenseErrorConsumer are passed as they are, without the
     * listener.
     */
    fun fetchSourcesNonAdSense(nonAdSenseSourcesListener: NonAdSenseSourcesListener) {
        sourcesNonAdSenseDisposable = backendApi.fetchNonAdSenseSources(
            "za",
            UserToken.get()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(NonAdSenseMapper)
            .subscribe(
                NonAdSenseSuccessConsumer(nonAdSenseSourcesListener),
                NonAdSenseErrorConsumer
            )
    }

    /**
     * Registers the user with the backend. The request body carries the platform name, the app
     * name from resources, a package string, the country id and a value from RawValues. There is
     * no user token argument, unlike the other requests.
     */
    fun userInitiate(userInitiateListener: UserInitiateListener) {
        if (isNetworkConnected()) {
            // The "as String" cast throws ClassCastException if the stored value is of any other
            // type, before any request is sent.
            val userRequest =
                UserRequest(
                    "Android",
                    b.a.a.d.a.a.resources.getString(R.string.app_name),
                    "nl.example.south_africa_newspapers",
                    "za",
                    RawValues.b_4.value as String
                )
            // The handle is kept in userDisposable, but none of the cancel methods below dispose
            // it.
            userDisposable = backendApi.userInitiate(
                "za",
                userRequest
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(UserInitiateMapper(userInitiateListener))
                .subscribe(
                    UserInitiateSuccessConsumer(userInitiateListener),
                    UserInitiateErrorConsumer(userInitiateListener)
                )
        } else
            userInitiateListener.onConnectionError()
    }

    /**
     * Disposing stops any further callbacks to the headlines listener. With no request started
     * yet, the safe call does nothing. Disposing a finished subscription has no effect in RxJava.
     */
    fun cancelFetchHeadlines() {
        headlinesDisposable?.dispose()
    }

    /**
     * Affects only the request stored by the latest fetchSources call.
     */
    fun cancelFetchSources() {
        sourcesDisposable?.dispose()
    }

    /**
     * Affects only the request stored by the latest fetchSourcesNonAdSense call.
     */
    fun cancelFetchSourcesNonAdSense() {
        sourcesNonAdSenseDisposable?.dispose()
    }
}
