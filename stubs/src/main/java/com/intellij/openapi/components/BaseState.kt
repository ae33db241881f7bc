// Stand-in for the host platform's BaseState: settings state whose properties are delegated to stored properties,
// so that the host's settings store (host.Settings) can save and load them by name and type.
package com.intellij.openapi.components

import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

abstract class BaseState {
  @Transient
  private var modificationCount = 0L

  fun incrementModificationCount() {
    modificationCount++
  }

  fun getModificationCount(): Long = modificationCount

  protected fun <T> property(defaultValue: T): StoredPropertyBase<T> = StoredPropertyBase(this, defaultValue, null)

  protected fun string(defaultValue: String? = null): StoredPropertyBase<String?> = StoredPropertyBase(this, defaultValue, String::class.java)

  @OptIn(ExperimentalStdlibApi::class)
  protected inline fun <reified T : Enum<*>> enum(defaultValue: T): StoredPropertyBase<T> =
    StoredPropertyBase(this, defaultValue, typeOf<T>().javaType)

  @OptIn(ExperimentalStdlibApi::class)
  protected inline fun <reified K : Any, reified V : Any> map(): StoredPropertyBase<MutableMap<K, V>> =
    StoredPropertyBase(this, LinkedHashMap(), typeOf<MutableMap<K, V>>().javaType)

  @OptIn(ExperimentalStdlibApi::class)
  protected inline fun <reified T : Any> list(): StoredPropertyBase<MutableList<T>> =
    StoredPropertyBase(this, ArrayList(), typeOf<MutableList<T>>().javaType)

  /** Copies the stored values of another state of the same class. */
  fun copyFrom(other: BaseState) {
    var c: Class<*>? = javaClass
    while (c != null && c != BaseState::class.java) {
      for (field in c.declaredFields) {
        if (!StoredPropertyBase::class.java.isAssignableFrom(field.type)) continue
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        (field.get(this) as StoredPropertyBase<Any?>).setValue((field.get(other) as StoredPropertyBase<*>).getValue())
      }
      c = c.superclass
    }
    incrementModificationCount()
  }
}

/** One stored property of a BaseState: its value and (where known) its full type. */
open class StoredPropertyBase<T>(
  private val owner: BaseState,
  private val defaultValue: T,
  /** The full type of the value, for the settings store; null means the class of the value. */
  val valueType: Type?,
) : ReadWriteProperty<Any?, T> {
  private var value: T = defaultValue

  fun getValue(): T = value

  fun setValue(newValue: T) {
    if (value != newValue) {
      value = newValue
      owner.incrementModificationCount()
    }
  }

  fun isEqualToDefault(): Boolean = value == defaultValue

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = setValue(value)
}
