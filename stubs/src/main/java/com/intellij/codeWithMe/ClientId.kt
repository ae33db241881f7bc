// Stand-in for the host platform's ClientId: who the current code runs for; here always the local user.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  override fun toString(): String = value

  companion object {
    /** The local user of the IDE. */
    @JvmField
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    val currentOrNull: ClientId?
      get() = localId

    @JvmStatic
    val current: ClientId
      get() = localId
  }
}
