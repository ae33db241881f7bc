// Stand-in for the host platform's PasswordSafe: keeps secrets for this session only (in memory, never written to disk).
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import java.util.concurrent.ConcurrentHashMap

abstract class PasswordSafe {
  abstract fun getPassword(attributes: CredentialAttributes): String?

  /** Stores the secret; null removes it. */
  abstract fun setPassword(attributes: CredentialAttributes, value: String?)

  companion object {
    @JvmStatic
    val instance: PasswordSafe = InMemoryPasswordSafe()
  }
}

private class InMemoryPasswordSafe : PasswordSafe() {
  private val secrets = ConcurrentHashMap<CredentialAttributes, String>()

  override fun getPassword(attributes: CredentialAttributes): String? = secrets[attributes]

  override fun setPassword(attributes: CredentialAttributes, value: String?) {
    if (value == null) secrets.remove(attributes) else secrets[attributes] = value
  }
}
