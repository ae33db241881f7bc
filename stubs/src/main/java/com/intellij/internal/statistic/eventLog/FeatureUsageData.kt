// Stand-in for the host platform's FeatureUsageData: the data of one usage event, field by field.
package com.intellij.internal.statistic.eventLog

class FeatureUsageData(val recorderId: String = "FUS") {
  private val data = LinkedHashMap<String, Any?>()

  fun addData(key: String, value: Any?): FeatureUsageData {
    data[key] = value
    return this
  }

  fun addAnonymizedValue(key: String, value: String?): FeatureUsageData {
    data[key] = value?.let { EventLogConfiguration.getInstance().getOrCreate(recorderId).anonymize(it) }
    return this
  }

  fun build(): Map<String, Any?> = LinkedHashMap(data)

  override fun toString(): String = data.toString()
}
