// Stand-in for the host platform's EventFields: makers of the usual usage event fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.fileTypes.FileType

object EventFields {
  @JvmStatic
  fun Int(name: String): PrimitiveEventField<Int> = PlainEventField(name)

  @JvmStatic
  fun Long(name: String): PrimitiveEventField<Long> = PlainEventField(name)

  @JvmStatic
  fun Boolean(name: String): PrimitiveEventField<Boolean> = PlainEventField(name)

  /** A string field; only the allowed values are recorded as they are, others as "third.party". */
  @JvmStatic
  fun String(name: String, allowedValues: List<String>): PrimitiveEventField<String> =
    object : PlainEventField<String>(name, allowedValues) {
      override fun addData(fuData: FeatureUsageData, value: String?) {
        fuData.addData(name, if (value == null || value in allowedValues) value else "third.party")
      }
    }

  @JvmField
  val AnonymizedId: PrimitiveEventField<String?> = object : PlainEventField<String?>("anonymous_id", listOf("{regexp#hash}")) {
    override fun addData(fuData: FeatureUsageData, value: String?) {
      fuData.addAnonymizedValue(name, value)
    }
  }

  @JvmField
  val FileType: PrimitiveEventField<FileType> = object : PlainEventField<FileType>("file_type") {
    override fun addData(fuData: FeatureUsageData, value: FileType?) {
      fuData.addData(name, value?.name)
    }
  }
}
