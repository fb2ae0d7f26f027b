/*
 * Gson fills these by field name, and a field missing from the JSON is left null despite the
 * non-null Kotlin type.
 */
package b.a.a.e.a

class Headline(val title: String, val url: String, val sourceId: String)

class HeadlinesResponse(val headlines: List<Headline>)

class Source(val id: String, val name: String)

class SourcesResponse(val sources: List<Source>)

class UserRequest(
    val platform: String,
    val appName: String,
    val packageName: String,
    val countryId: String,
    val clientKey: String
)

class UserResponse(val token: String)
