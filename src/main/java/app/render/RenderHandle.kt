package app.render

/** A handle on a renderer. */
class RenderHandle
