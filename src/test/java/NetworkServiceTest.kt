/*
 * Drives NetworkService under Robolectric against the local backend at the base_url port, and
 * checks through Recorder which callbacks each call produces. The companion starts the backend
 * once per JVM and lazily, because the port is read from resources that exist only once the
 * Application has been created. Each test's @Before touches it so the server is up.
 */
import android.net.ConnectivityManager
import android.os.Looper
import b.a.a.a.a.HeadlinesCategory
import b.a.a.a.a.HeadlinesCategory.*
import b.a.a.a.a.HeadlinesRequest
import b.a.a.e.a.*
import java.net.URL
import nl.sentongo.south_africa_newspapers.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Plays the app's screens: records every listener callback.
class Recorder : HeadlinesListener, SourcesListener, NonAdSenseSourcesListener, UserInitiateListener {
    val calls = mutableListOf<String>()
    var sources = listOf<Source>()
    override fun onFetchSuccess(headlinesResponse: HeadlinesResponse) {
        // One string per response, with entries joined by ", ". An empty headline list therefore
        // records "" rather than nothing, so listOf<String>() in a test means no callback came at
        // all.
        calls += headlinesResponse.headlines.joinToString { "${it.title} (${it.sourceId})" }
    }
    override fun onFetchSuccess(sourcesResponse: SourcesResponse) {
        // Kept so Example can read the ids of the last sources reply.
        sources = sourcesResponse.sources
        calls += sources.joinToString { it.name }
    }
    override fun onFetchSuccess(userResponse: UserResponse) { calls += "token" }
    override fun onFetchError() { calls += "fetchError" }
    override fun onConnectionError() { calls += "connectionError" }
}

// Idles the main Looper until the listener has heard `count` callbacks, or for 2 s.
fun await(count: Int = 1, recorder: Recorder = Recorder(), job: (Recorder) -> Unit): List<String> {
    job(recorder)
    // Asking for count 2 makes the loop wait the full time unless a second callback arrives, which
    // lets tests show that only one came.
    for (i in 1..40) {
        if (recorder.calls.size >= count) break
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    return recorder.calls
}

@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    companion object {
        val server by lazy { backend.start(URL(b.a.a.d.a.a.resources.getString(R.string.base_url)).port) }
    }

    @Before fun startBackend() { server }

    /**
     * Obtains and stores a token that later calls send; tests that skip this run without a token.
     */
    private fun login() = await { NetworkService.userInitiate(it) }

    /**
     * The first id, or null, becomes the request's nullable string and all ids go as the list:
     * ("cape", "joburg") passes "cape" and [cape, joburg].
     */
    private fun headlines(category: HeadlinesCategory, type: String, vararg ids: String, count: Int = 1) =
        await(count) { NetworkService.fetchHeadlines(HeadlinesRequest(category, type, ids.firstOrNull()), ids.toList(), it) }

    @Test
    fun appStarts() {
        assertEquals(b.a.a.d.a.a::class.java, RuntimeEnvironment.getApplication().javaClass)
        assertEquals("South Africa Newspapers", b.a.a.d.a.a.resources.getString(R.string.app_name))
    }

    @Test
    fun userInitiateKeepsTheTokenThatFetchSourcesSends() {
        assertEquals(listOf("token"), login())
        assertEquals(listOf("Cape Daily, Joburg Post, World Wire, Globe News"), await { NetworkService.fetchSources(it) })
    }

    @Test
    fun headlinesOfEachCategory() {
        login()
        assertEquals(listOf("Cape rain (cape), Joburg trains (joburg)"), headlines(LocalNews, "news", "cape", "joburg", "wire"))
        assertEquals(listOf("Geneva summit (wire)"), headlines(InterNews, "news", "cape", "wire", "globe"))
        assertEquals(listOf("Cape derby (cape), Marathon record (globe)"), headlines(LocalInterNews, "sport", "cape", "globe"))
        assertEquals(listOf("Cape rain (cape), Cape derby (cape)"), headlines(LocalSourceNews, "news", "cape"))
    }

    @Test
    fun missingIdsAndLocalSourceCategoryNewsCallNothingBack() {
        login()
        // Each of these requests records nothing, not even an empty string.
        assertEquals(listOf<String>(), headlines(LocalSourceCategoryNews, "news", "cape"))
        assertEquals(listOf<String>(), headlines(LocalNews, "news"))
        assertEquals(listOf<String>(), headlines(LocalSourceNews, "news"))
    }

    @Test
    fun fetchSourcesNonAdSenseGivesOnlySourcesWithoutAdSense() {
        login()
        assertEquals(listOf("Joburg Post, World Wire"), await { NetworkService.fetchSourcesNonAdSense(it) })
    }

    @Test
    fun cancelsSilenceTheLatestRequestOfTheirKind() {
        login()
        // Cancelling right after starting, before the Looper idles, leaves no callback within the
        // wait.
        assertEquals(listOf<String>(), await {
            NetworkService.fetchHeadlines(HeadlinesRequest(LocalNews, "news", null), listOf("cape"), it)
            NetworkService.fetchSources(it)
            NetworkService.fetchSourcesNonAdSense(it)
            NetworkService.cancelFetchHeadlines()
            NetworkService.cancelFetchSources()
            NetworkService.cancelFetchSourcesNonAdSense()
        })
    }

    @Test
    fun offlineGivesConnectionErrorWithoutARequest() {
        val manager = b.a.a.d.a.a.applicationContext.getSystemService(ConnectivityManager::class.java)!!
        // Clearing the active network's capabilities makes the device appear offline, and each
        // call then reports connectionError.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, null)
        assertEquals(listOf("connectionError"), login())
        assertEquals(listOf("connectionError"), headlines(LocalNews, "news", "cape"))
        assertEquals(listOf("connectionError"), await { NetworkService.fetchSources(it) })
    }

    @Test
    fun refusedTokenTakesEachErrorPathAsWritten() {
        // Without login no token is sent and each call is refused. count = 2 checks that no second
        // callback follows the first.
        assertEquals(listOf("fetchError"), headlines(LocalNews, "news", "cape"))
        assertEquals(listOf("fetchError"), headlines(LocalInterNews, "news", "cape"))
        assertEquals(listOf("fetchError"), headlines(InterNews, "news", "wire", count = 2))
        assertEquals(listOf("fetchError"), headlines(LocalSourceNews, "news", "cape", count = 2))
        assertEquals(listOf("fetchError"), await(2) { NetworkService.fetchSources(it) })
        // Errors on the non-AdSense path are only logged, so nothing is recorded.
        assertEquals(listOf<String>(), await { NetworkService.fetchSourcesNonAdSense(it) })
    }
}
