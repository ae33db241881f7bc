/*
 * Defines an event-log field that stores a string only in anonymized form under a hash validation
 * rule, and adds nothing when the value is null.
 */
package com.intellij.writerside.analytics

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField

data class AnonymizedStringField(override val name: String) : PrimitiveEventField<String>() {
    override val validationRule: List<String>
        get() = listOf("{regexp#hash}")

    override fun addData(fuData: FeatureUsageData, value: String?) {
        value?.let { fuData.addAnonymizedValue(name, value) }
    }
}
