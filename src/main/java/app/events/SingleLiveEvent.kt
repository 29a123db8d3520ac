/*
 * Wraps each value in a fresh Event and publishes it through one LiveData, either set directly on
 * the main thread or posted.
 */
package app.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

internal class SingleLiveEvent<T> {

    private val liveData = MutableLiveData<Event<T>>()

    fun getLiveData(): LiveData<Event<T>> = liveData

    fun emitValue(value: T) {
        liveData.value = Event(value)
    }

    fun postEventValue(value: T) {
        liveData.postValue(Event(value))
    }
}
