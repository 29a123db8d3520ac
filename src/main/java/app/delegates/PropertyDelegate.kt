package app.delegates

import kotlin.reflect.KProperty

/**
 * This interface declares setters and getters for property delegates
 */
interface PropertyDelegate<T, V> {

    /**
     * Sets class property value
     *
     * @param thisRef Reference
     * @param property Property
     * @param value Value to set
     */
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

    /**
     * Retrieves the class property value
     *
     * @param thisRef Reference
     * @param property Property
     * @return Value of given generic type
     */
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
