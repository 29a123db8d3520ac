/*
 * Runs a block only when more than the interval has passed since its last run.
 */
package app.presentation.common

class RateLimiter(private val minIntervalInMillis: Long = 1000) {
  private var lastRunTime: Long = 0
  fun runIfIntervalElapsed(code: () -> Unit) {
    val currentTime = System.currentTimeMillis()
    // The first call always runs.
    if (lastRunTime == 0L || currentTime - lastRunTime > minIntervalInMillis) {
      lastRunTime = currentTime
      code()
    }
  }
}
