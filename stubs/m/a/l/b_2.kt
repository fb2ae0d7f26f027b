// Stand-in for the app's shrunk RxJava Consumer.
package m.a.l

interface b_2<T> : io.reactivex.functions.Consumer<T>
