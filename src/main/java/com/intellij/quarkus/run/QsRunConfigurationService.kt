/*
 * User-data keys for the server port and the server configuration that a run leaves on its process
 * handler.
 */
package com.intellij.quarkus.run

import com.intellij.openapi.util.Key

object QsRunConfigurationService {
  val APPLICATION_SERVER_PORT_KEY = Key<Int>("QsApplicationServerPort")
  val SERVER_CONFIGURATION_KEY = Key<QsServerConfiguration>("QsServerConfiguration")
}
