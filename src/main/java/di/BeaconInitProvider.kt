/*
 * A content provider whose onCreate starts Koin with the application context and the SDK's module;
 * its query, insert, update, delete and type methods do nothing and return null or zero.
 */
package di

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts the SDK with the application when the app's process starts; the manifest declares it.
 */
internal class BeaconInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        startKoin {
            // The application context is given rather than the provider's own, so the container
            // holds the longest-lived context.
            androidContext(context!!.applicationContext)
            modules(beaconModule)
        }
        // Returning true reports that the provider loaded.
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
