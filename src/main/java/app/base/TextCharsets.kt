/*
 * Keeps the UTF-8 charset in one field for callers to share.
 */
package app.base

import java.nio.charset.Charset

object TextCharsets {
    @JvmField val utf8: Charset = Charsets.UTF_8
}
