/*
 * Installs the dependent-field behavior right away and keeps no reference to the support object.
 */
package com.intellij.writerside.ui

import com.intellij.ui.components.JBTextField

fun dependentFields(
    mainField: JBTextField,
    dependentField: JBTextField,
    computeDependent: (String) -> String
) = DependentFieldSupport(mainField, dependentField, computeDependent).install()
