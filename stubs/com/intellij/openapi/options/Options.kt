// Stand-in for the IDE.
package com.intellij.openapi.options

import com.intellij.openapi.util.Pair
import javax.swing.*

open class SettingsEditor<T> {
  // These have empty defaults here, while IntelliJ's SettingsEditor declares them abstract for
  // subclasses to implement.
  open fun resetEditorFrom(settings: T) {}
  open fun applyEditorTo(settings: T) {}
  open fun createEditor(): JComponent = JPanel()
}

class SettingsEditorGroup<T> : SettingsEditor<T>() {
  val editors = mutableListOf<Pair<String, SettingsEditor<T>>>()

  override fun resetEditorFrom(settings: T) = editors.forEach { it.second.resetEditorFrom(settings) }
  override fun applyEditorTo(settings: T) = editors.forEach { it.second.applyEditorTo(settings) }
  override fun createEditor() = JTabbedPane().apply { editors.forEach { addTab(it.first, it.second.createEditor()) } }
}
