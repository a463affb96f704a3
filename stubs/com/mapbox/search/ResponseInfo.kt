// Stand-in for the Mapbox Search SDK's ResponseInfo and RequestOptions (not served here): the
// request a response answers.
package com.mapbox.search

class ResponseInfo(val requestOptions: RequestOptions)

class RequestOptions(val query: String)
