// Stand-in for the host platform's StorageScheme: the layout of project settings files; ignored here.
package com.intellij.openapi.components;

public enum StorageScheme { DEFAULT, DIRECTORY_BASED }
