// Stand-in for the IDE.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.*

class NonOpaquePanel(component: JComponent) : JPanel(BorderLayout()) {
  init {
    isOpaque = false
    add(component)
  }
}
