package com.evdarex.attribution.internal.model

/** Standard vs custom event category. */
internal enum class EventCategory { STANDARD, CUSTOM }
