/*
 * Runs each NetworkService call once and prints the callbacks its Recorder got, or a note when
 * none came within the wait.
 */
import b.a.a.a.a.HeadlinesCategory
import b.a.a.a.a.HeadlinesRequest
import b.a.a.e.a.NetworkService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The README's example: plays the app's screens against the running stand-in backend, calling every
// job once and printing what its listener hears.
@RunWith(RobolectricTestRunner::class)
class Example {
    private fun show(job: String, recorder: Recorder = Recorder(), call: (Recorder) -> Unit) =
        println("$job -> " + await(1, recorder, call).ifEmpty { listOf("no callback, as written") })

    @Test
    fun everyJob() {
        val sources = Recorder()
        show("userInitiate") { NetworkService.userInitiate(it) }
        show("fetchSources", sources) { NetworkService.fetchSources(it) }
        show("fetchSourcesNonAdSense") { NetworkService.fetchSourcesNonAdSense(it) }
        // The ids come from the fetchSources reply, so that call must run first, and ids[0] throws
        // if it failed or gave no sources.
        val ids = sources.sources.map { it.id }
        for (category in HeadlinesCategory.values())
            show("fetchHeadlines $category") {
                // Every category gets the same request: "news" and ids[0] as its strings, with all
                // ids as the list.
                NetworkService.fetchHeadlines(HeadlinesRequest(category, "news", ids[0]), ids, it)
            }
        show("fetchSources, cancelFetchSources") {
            NetworkService.fetchSources(it)
            NetworkService.cancelFetchSources()
        }
    }
}
