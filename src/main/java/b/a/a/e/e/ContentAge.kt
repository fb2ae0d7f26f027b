/*
 * The cutoff is recomputed on every call; at now = 1_000_000_000_000 it returns 999_913_600_000.
 */
package b.a.a.e.e

import java.util.concurrent.TimeUnit

object ContentAge {
    // The oldest publication time (epoch ms) that a headline may have: one day ago.
    fun oldestPublicationTime(): Long = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
}
