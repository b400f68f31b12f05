// Stand-in for the IDE.
package com.intellij.ui

import java.awt.Color
import javax.swing.border.*

object SideBorder {
  // IntelliJ's SideBorder.BOTTOM is 8; here 4, matching createBorder's bit order.
  const val BOTTOM = 4
}

object IdeBorderFactory {
  fun createBorder(sides: Int): Border = MatteBorder(sides and 1, sides shr 1 and 1, sides shr 2 and 1, sides shr 3 and 1, Color.GRAY)
}
