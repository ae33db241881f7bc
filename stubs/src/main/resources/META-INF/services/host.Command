com.intellij.execution.impl.RunCommand
org.jetbrains.ide.HttpCommand
