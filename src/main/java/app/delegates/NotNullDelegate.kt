package app.delegates

import qd.k_2

internal class NotNullDelegate<T : Any> : PropertyDelegate<Any?, T> {

    private var value: T? = null

    override fun setValue(thisRef: Any?, property: k_2<*>, value: T) {
        this.value = value
    }

    /**
     * Reading before the first set throws, naming the property; since T is non-null it never
     * returns to unset.
     */
    override fun getValue(thisRef: Any?, property: k_2<*>): T {
        return value
            ?: throw IllegalStateException(
                "Property ${property.name} should be initialized before get."
            )
    }
}
