/*
 * Defines an event-log field for a list of strings, where each element is anonymized one by one
 * through the FUS recorder before the list is stored under the field name.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.EventLogConfiguration
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField

data class AnonymizedStringListField(override val name: String) : PrimitiveEventField<List<String>>() {
    override val validationRule: List<String>
        get() = listOf("{regexp#hash}")

    override fun addData(fuData: FeatureUsageData, value: List<String>?) {
        val eventLogRecorder = EventLogConfiguration.getInstance().getOrCreate("FUS")
        value?.let {
            // The mapped list keeps the original order and size, and duplicates stay.
            fuData.addData(name, it.map(eventLogRecorder::anonymize))
        }
    }
}
