/*
 * Describes the backend's REST calls for Retrofit and builds a client for them. Every call is
 * scoped by a country path segment. Every call but userInitiate sends the user token as a query
 * parameter, which Retrofit leaves out when it is null. Bodies are parsed by Gson and wrapped in
 * an RxJava2 Single, which emits one value or one error; an HTTP error status arrives as an
 * HttpException.
 */
package b.a.a.e.a

import io.reactivex.Single
import nl.sentongo.south_africa_newspapers.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiService {
    @GET("{country}/headlines/local")
    fun fetchLocalHeadlinesForCountryIdAndLocalSourceIdsAndContentType(
        @Path("country") countryId: String, @Query("ids") sourcesIds: ArrayList<String>,
        @Query("type") contentType: String, @Query("age") contentAge: Long, @Query("token") token: String?
    ): Single<HeadlinesResponse>

    @GET("{country}/headlines/inter")
    fun fetchInterHeadlinesForCountryIdAndInterSourceIdsAndContentType(
        @Path("country") countryId: String, @Query("ids") sourcesIds: ArrayList<String>,
        @Query("type") contentType: String, @Query("age") contentAge: Long, @Query("token") token: String?
    ): Single<HeadlinesResponse>

    @GET("{country}/headlines/mixed")
    fun fetchMixedHeadlinesForCountryIdAndSourceIdsContentType(
        @Path("country") countryId: String, @Query("ids") sourcesIds: List<String>,
        @Query("type") contentType: String, @Query("age") contentAge: Long, @Query("token") token: String?
    ): Single<HeadlinesResponse>

    // Unlike the list calls, this sends a single id and no type.
    @GET("{country}/headlines/source")
    fun fetchLocalHeadlinesForCountryIdAndLocalSourceId(
        @Path("country") countryId: String, @Query("ids") sourcesId: String,
        @Query("age") contentAge: Long, @Query("token") token: String?
    ): Single<HeadlinesResponse>

    @GET("{country}/sources")
    fun fetchSources(@Path("country") countryId: String, @Query("token") token: String?): Single<SourcesResponse>

    @GET("{country}/sources/nonadsense")
    fun fetchNonAdSenseSources(@Path("country") countryId: String, @Query("token") token: String?): Single<SourcesResponse>

    @POST("{country}/users")
    fun userInitiate(@Path("country") countryId: String, @Body userRequest: UserRequest): Single<UserResponse>
}

/**
 * Builds a new Retrofit on every call and reads the Application's resources, so onCreate must have
 * run first. base_url must end in a slash or Retrofit's baseUrl throws.
 */
fun BackendApiInitializer(): ApiService = Retrofit.Builder()
    .baseUrl(b.a.a.d.a.a.resources.getString(R.string.base_url))
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
    .create(ApiService::class.java)
