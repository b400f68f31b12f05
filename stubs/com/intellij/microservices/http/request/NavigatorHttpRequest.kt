// Stand-in for the IDE's HTTP request to navigate to.
package com.intellij.microservices.http.request

class NavigatorHttpRequest(val url: String, requestMethod: String, headers: List<Any>, parameters: List<Any>)
