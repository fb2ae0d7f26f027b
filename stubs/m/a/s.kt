// Stand-in for the app's shrunk RxJava Single and its Retrofit call adapter: hands each call on to RxJava 2
// and to Retrofit's RxJava 2 adapter.
package m.a

import io.reactivex.Scheduler
import io.reactivex.Single
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class s<T>(private val single: Single<T>) {
    fun f(scheduler: Scheduler) = s(single.subscribeOn(scheduler))
    fun b(scheduler: Scheduler) = s(single.observeOn(scheduler))
    fun a(consumer: m.a.l.b_2<Throwable>) = s(single.doOnError(consumer))
    fun c(onSuccess: m.a.l.b_2<T>, onError: m.a.l.b_2<Throwable>) = m.a.j.b_2(single.subscribe(onSuccess, onError))
}

// Makes s from the Single that Retrofit's RxJava 2 adapter makes.
object SCallAdapterFactory : CallAdapter.Factory() {
    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != s::class.java) return null
        val type = TypeToken.getParameterized(Single::class.java, getParameterUpperBound(0, returnType as ParameterizedType))
        val single = RxJava2CallAdapterFactory.create().get(type.type, annotations, retrofit) as CallAdapter<Any, Single<Any>>
        return object : CallAdapter<Any, s<Any>> {
            override fun responseType() = single.responseType()
            override fun adapt(call: Call<Any>) = s(single.adapt(call))
        }
    }
}
