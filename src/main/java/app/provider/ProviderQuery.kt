/*
 * Declares querying one content provider by URI, closing it, and reading its type.
 */
package app.provider

import android.database.Cursor
import android.net.Uri

/** Queries one content provider. */
interface ProviderQuery {
    fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor?

    fun close()

    fun getProviderType(): Int
}
