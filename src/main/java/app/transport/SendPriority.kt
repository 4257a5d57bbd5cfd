package app.transport

/** How soon an event is to be sent. */
enum class SendPriority { DEFAULT, VERY_LOW, HIGHEST }
