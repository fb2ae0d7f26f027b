// Stand-in for the app's shrunk RxJava io scheduler.
package m.a.n.a

val a_5: io.reactivex.Scheduler = io.reactivex.schedulers.Schedulers.io()
