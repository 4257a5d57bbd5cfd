package app.common

object Checks {
    /** Throws IllegalArgumentException with [message] when [condition] is false. */
    fun verify(condition: Boolean, message: String) {
        // require throws IllegalArgumentException; the message lambda runs only on failure.
        require(condition) { message }
    }
}
