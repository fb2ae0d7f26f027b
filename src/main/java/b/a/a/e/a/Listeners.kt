/*
 * Callbacks called by the Handlers consumers: three listeners split failures into fetch and
 * connection errors, while the NonAdSense listener hears only success.
 */
package b.a.a.e.a

interface HeadlinesListener {
    fun onFetchSuccess(headlinesResponse: HeadlinesResponse)
    fun onFetchError()
    fun onConnectionError()
}

interface SourcesListener {
    fun onFetchSuccess(sourcesResponse: SourcesResponse)
    fun onFetchError()
    fun onConnectionError()
}

interface UserInitiateListener {
    fun onFetchSuccess(userResponse: UserResponse)
    fun onFetchError()
    fun onConnectionError()
}

interface NonAdSenseSourcesListener {
    fun onFetchSuccess(sourcesResponse: SourcesResponse)
}
