// Stand-in for the host platform's CredentialAttributes: names a secret in the password store.
package com.intellij.credentialStore;

/**
 * Keeps only a service and a user name, fewer fields than the platform's class has.
 */
public final class CredentialAttributes {
  private final String serviceName;
  private final String userName;

  public CredentialAttributes(String serviceName) {
    this(serviceName, null);
  }

  public CredentialAttributes(String serviceName, String userName) {
    this.serviceName = serviceName;
    this.userName = userName;
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CredentialAttributes other && other.serviceName.equals(serviceName) && java.util.Objects.equals(other.userName, userName);
  }

  @Override
  public int hashCode() {
    return serviceName.hashCode();
  }
}
