package com.evdarex.attribution

/** The backend refused the API key (HTTP 401 or 403). */
class AuthenticationException(val code: Int) : Exception("Authentication failed: HTTP $code")
