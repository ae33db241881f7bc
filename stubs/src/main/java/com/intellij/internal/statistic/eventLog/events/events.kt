// Stand-in for the host platform's usage event fields and events: fields put their values into the event data, events log them in their group.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.project.Project

abstract class EventField<out T> {
  abstract val name: String
  abstract fun addData(fuData: FeatureUsageData, value: @UnsafeVariance T?)
}

abstract class PrimitiveEventField<out T> : EventField<T>() {
  abstract val validationRule: List<String>
}

/** A field and its value in one event. */
open class EventPair<T>(val field: EventField<T>, val data: T) {
  fun addData(fuData: FeatureUsageData) = field.addData(fuData, data)

  override fun toString(): String = "${field.name}=$data"
}

abstract class BaseEventId(val group: EventLogGroup, val eventId: String) {
  protected fun logPairs(project: Project?, pairs: List<EventPair<*>>) {
    val data = FeatureUsageData(group.recorder)
    // The project goes into the data as its raw location hash, whereas the host platform records
    // an anonymized project id instead.
    if (project != null) data.addData("project", project.locationHash)
    @Suppress("UNCHECKED_CAST")
    pairs.forEach { (it as EventPair<Any?>).addData(data) }
    group.log(eventId, data)
  }
}

class EventId(group: EventLogGroup, eventId: String) : BaseEventId(group, eventId) {
  @JvmOverloads
  fun log(project: Project? = null) = logPairs(project, emptyList())
}

class EventId1<T>(group: EventLogGroup, eventId: String, private val field1: EventField<T>) : BaseEventId(group, eventId) {
  fun log(value1: T) = log(null, value1)

  fun log(project: Project?, value1: T) = logPairs(project, listOf(EventPair(field1, value1)))
}

class EventId2<T1, T2>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>,
                       private val field2: EventField<T2>) : BaseEventId(group, eventId) {
  fun log(value1: T1, value2: T2) = log(null, value1, value2)

  fun log(project: Project?, value1: T1, value2: T2) =
    logPairs(project, listOf(EventPair(field1, value1), EventPair(field2, value2)))
}

class EventId3<T1, T2, T3>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>,
                           private val field2: EventField<T2>, private val field3: EventField<T3>) : BaseEventId(group, eventId) {
  fun log(value1: T1, value2: T2, value3: T3) = log(null, value1, value2, value3)

  fun log(project: Project?, value1: T1, value2: T2, value3: T3) =
    logPairs(project, listOf(EventPair(field1, value1), EventPair(field2, value2), EventPair(field3, value3)))
}

class VarargEventId(group: EventLogGroup, eventId: String, private val fields: List<EventField<*>>) : BaseEventId(group, eventId) {
  fun getFields(): List<EventField<*>> = fields

  fun log(pairs: List<EventPair<*>>) = logPairs(null, pairs)

  fun log(vararg pairs: EventPair<*>) = logPairs(null, pairs.toList())

  fun log(project: Project?, vararg pairs: EventPair<*>) = logPairs(project, pairs.toList())
}

/** A field whose value is put into the event data as it is. */
open class PlainEventField<T>(override val name: String, override val validationRule: List<String> = emptyList()) :
  PrimitiveEventField<T>() {
  override fun addData(fuData: FeatureUsageData, value: T?) {
    fuData.addData(name, value)
  }
}
