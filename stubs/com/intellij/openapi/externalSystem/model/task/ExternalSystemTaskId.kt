// Stand-in for the IDE.
package com.intellij.openapi.externalSystem.model.task

class ExternalSystemTaskId
