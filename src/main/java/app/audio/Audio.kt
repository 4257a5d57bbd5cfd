package app.audio

import android.media.AudioAttributes

/** The audio attributes to build. */
class AudioSettings(
    @JvmField val contentType: Int,
    @JvmField val flags: Int,
    @JvmField val usage: Int,
    @JvmField val capturePolicy: Int,
    @JvmField val spatialBehavior: Int
)

/** AudioAttributes calls from SDK 29 on. */
object AudioApi29 {
    /**
     * Call only on SDK 29 or later, where setAllowedCapturePolicy exists.
     */
    fun setCapturePolicy(builder: AudioAttributes.Builder, policy: Int) {
        builder.setAllowedCapturePolicy(policy)
    }
}

/** AudioAttributes calls from SDK 32 on. */
object AudioApi32 {
    /**
     * Call only on SDK 32 or later, where setSpatializationBehavior exists.
     */
    fun setSpatialBehavior(builder: AudioAttributes.Builder, behavior: Int) {
        builder.setSpatializationBehavior(behavior)
    }
}
