/*
 * Runs a change to the documentation as one named, undoable write command of the solution's
 * project, and hands back what the change returns. The files passed are the ones the command
 * edits, so undo can be offered from their editors; null entries are skipped.
 */
package com.intellij.writerside.utils

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiFile
import stardust.project.HelpSolution

fun <T> writeCommandAction(
  project: HelpSolution,
  name: String,
  vararg psiFiles: PsiFile?,
  action: () -> T,
): T =
  WriteCommandAction.writeCommandAction(project.ideaProject, *psiFiles.filterNotNull().toTypedArray())
    .withName(name)
    .compute<T, RuntimeException> { action() }
