// Stand-in for the host platform's RoamingType: whether stored settings follow the user; ignored here.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, PER_OS, LOCAL, DISABLED }
