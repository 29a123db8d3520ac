/*
 * Stores a non-null property value in a nullable field; reading before any set throws
 * IllegalStateException naming the property, and later reads return the last value set.
 */
package app.delegates

import kotlin.reflect.KProperty

internal class NotNullDelegate<T : Any> : PropertyDelegate<Any?, T> {

    /**
     * Null only until the first set, since T : Any bars setting null.
     */
    private var value: T? = null

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
            ?: throw IllegalStateException(
                "Property ${property.name} should be initialized before get."
            )
    }
}
