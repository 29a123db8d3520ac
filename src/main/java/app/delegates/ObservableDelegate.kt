package app.delegates

import kotlin.reflect.KProperty

/**
 * A [PropertyDelegate] wrapping a value holder that notifies when the value is set or changed.
 *
 * @param initialValue Initial value held by this delegate.
 */
abstract class ObservableDelegate<V>(initialValue: V) : PropertyDelegate<Any?, V> {
    private var value = initialValue

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): V {
        return value
    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: V
    ) {
        val oldValue = this.value
        // A false from beforeChange vetoes the write: the old value stays and onChanged is
        // skipped.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        // Runs after the value is stored, even when newValue equals oldValue.
        onChanged(property, oldValue, value)
    }

    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean =
        true

    protected open fun onChanged(property: KProperty<*>, oldValue: V, newValue: V) {
        // Do nothing by default
    }
}
