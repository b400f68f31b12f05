/*
 * Formats localized messages from the messages.QuarkusBundle resource bundle with MessageFormat; a
 * missing key throws MissingResourceException.
 */
package com.intellij.quarkus

import java.text.MessageFormat
import java.util.ResourceBundle

object QuarkusBundle {
  private val bundle = ResourceBundle.getBundle("messages.QuarkusBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
