/*
 * Holds a shared file chooser descriptor that accepts exactly one folder.
 */
package com.intellij.writerside.imports.markdown.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory

private val singleFolder: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
