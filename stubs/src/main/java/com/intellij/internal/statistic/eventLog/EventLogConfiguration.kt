// Stand-in for the host platform's EventLogConfiguration: per-recorder settings of the usage log, such as how values are anonymized.
package com.intellij.internal.statistic.eventLog

import java.security.MessageDigest

class EventLogConfiguration private constructor() {
  private val recorders = HashMap<String, EventLogRecorderConfiguration>()

  fun getOrCreate(recorderId: String): EventLogRecorderConfiguration =
    synchronized(recorders) { recorders.getOrPut(recorderId) { EventLogRecorderConfiguration(recorderId) } }

  companion object {
    private val INSTANCE = EventLogConfiguration()

    @JvmStatic
    fun getInstance(): EventLogConfiguration = INSTANCE
  }
}

class EventLogRecorderConfiguration internal constructor(val recorderId: String) {
  /** A hash of the value (SHA-256, hex), so equal values can be matched without being sent. */
  fun anonymize(data: String): String {
    if (data.isEmpty()) return data
    val digest = MessageDigest.getInstance("SHA-256").digest(data.toByteArray())
    return digest.joinToString("") { "%02x".format(it) }
  }
}
