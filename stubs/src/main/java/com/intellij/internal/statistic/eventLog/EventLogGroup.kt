// Stand-in for the host platform's EventLogGroup: a named, versioned group of usage events; logged events are written to the log.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.diagnostic.Logger

class EventLogGroup(val id: String, val version: Int, val recorder: String = "FUS", val description: String? = null) {
  fun registerEvent(eventId: String, description: String? = null): EventId = EventId(this, eventId)

  fun <T1> registerEvent(eventId: String, eventField1: EventField<T1>, description: String? = null): EventId1<T1> =
    EventId1(this, eventId, eventField1)

  fun <T1, T2> registerEvent(eventId: String, eventField1: EventField<T1>, eventField2: EventField<T2>,
                             description: String? = null): EventId2<T1, T2> =
    EventId2(this, eventId, eventField1, eventField2)

  fun <T1, T2, T3> registerEvent(eventId: String, eventField1: EventField<T1>, eventField2: EventField<T2>,
                                 eventField3: EventField<T3>, description: String? = null): EventId3<T1, T2, T3> =
    EventId3(this, eventId, eventField1, eventField2, eventField3)

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId, fields.toList())

  /** Writes one event of this group to the usage log. */
  fun log(eventId: String, data: FeatureUsageData) {
    // In this stub a logged event only becomes an info line in the IDE log, unlike the platform,
    // which sends usage events to its usage statistics event log.
    LOG.info("usage event $id.$eventId (v$version) ${data.build()}")
  }

  override fun toString(): String = "EventLogGroup($id, $version)"

  private companion object {
    val LOG = Logger.getInstance("#usage.statistics")
  }
}
