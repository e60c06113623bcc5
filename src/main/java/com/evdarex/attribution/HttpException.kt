package com.evdarex.attribution

/** The backend answered with a status that is not a success. */
class HttpException(val code: Int) : Exception("HTTP $code")
