// Stand-in for the IDE.
package com.intellij.microservices.http.request

class NavigatorHttpRequest(val url: String, requestMethod: String, headers: List<Any>, parameters: List<Any>)
