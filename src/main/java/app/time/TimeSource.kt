package app.time

/** A clock. */
class TimeSource
