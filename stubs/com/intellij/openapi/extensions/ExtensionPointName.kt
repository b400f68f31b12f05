// Stand-in for the IDE.
package com.intellij.openapi.extensions

import org.jdom.Element
import org.jdom.input.SAXBuilder

class ExtensionPointName<T : Any>(private val name: String) {
  private val extensions: List<T> by lazy {
    javaClass.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
      (SAXBuilder().build(url).rootElement.getChildren("extensions") as List<Element>).flatMap { extensions ->
        (extensions.children as List<Element>).filter { "${extensions.getAttributeValue("defaultExtensionNs")}.${it.name}" == name }
          .map { Class.forName(it.getAttributeValue("implementation")).getDeclaredConstructor().newInstance() as T }
      }
    }
  }

  /**
   * Lets an extension's exception escape; the IDE logs it and moves on.
   */
  fun <R> computeSafeIfAny(processor: (T) -> R?): R? = extensions.firstNotNullOfOrNull(processor)

  fun forEachExtensionSafe(consumer: (T) -> Unit) = extensions.forEach(consumer)
}
