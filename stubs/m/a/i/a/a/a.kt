// Stand-in for the app's shrunk RxAndroid main-thread scheduler: posts to the main Looper.
package m.a.i.a.a

import android.os.Handler
import android.os.Looper
import io.reactivex.schedulers.Schedulers

fun a() = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
