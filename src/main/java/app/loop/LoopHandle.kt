package app.loop

/** A handle on a looper. */
class LoopHandle
