// Stand-in for the app's shrunk RxJava Disposable: h() disposes.
package m.a.j

import io.reactivex.disposables.Disposable

class b_2(private val disposable: Disposable) {
    fun h() = disposable.dispose()
}
