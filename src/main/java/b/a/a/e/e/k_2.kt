package b.a.a.e.e

import java.util.concurrent.TimeUnit

object k_2 {
    // The oldest publication time (epoch ms) that a headline may have: one day ago.
    fun b(): Long = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
}
