/*
 * Checks several library pieces in isolation. These are AnnotationWrapper over a runtime Marker
 * annotation, and SerializingStreamWriter with a stub serializer, byte writer and logger. It also
 * covers Koin's ScopeRegistry after loading two modules and ViewBindingLifecycleObserver on a
 * lifecycle that reaches DESTROYED.
 */
package app.library

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.viewbinding.ViewBinding
import app.annotation.AnnotationWrapper
import app.annotation.ClassReference
import app.names.Name
import app.serialization.writer.SerializingStreamWriter
import batch.BytesWriter
import com.melvinia.common.extensions.ViewBindingLifecycleObserver
import diagnostics.InternalLogger
import koin.scope.registry.ScopeRegistry
import model.DataElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import serialization.Serializer

/**
 * Runtime retention lets getAnnotation read Marker by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Marker(val label: String, val weight: Int = 2)

/**
 * First and Same carry identical Marker arguments, so their wrappers should be equal; Second
 * differs in both.
 */
@Marker("first") class First
@Marker("first") class Same
@Marker("second", weight = 5) class Second

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    private fun wrapper(type: Class<*>) = AnnotationWrapper(type.getAnnotation(Marker::class.java)!!)

    @Test
    fun `the annotation wrapper lists arguments and compares by annotation`() {
        val second = wrapper(Second::class.java)
        // Arguments are keyed by name, so the map holds the label and the explicit weight of 5.
        val arguments = second.getArguments().associate { it.name.asString to it.value }
        assertEquals(mapOf("label" to "second", "weight" to 5), arguments)
        assertEquals(ClassReference(Marker::class.java), second.getClassReference())
        assertEquals(Name.identifier(Marker::class.java.name), second.getClassId())
        // Equality and hash follow the wrapped annotation's values, not the class that carries it.
        assertEquals(wrapper(First::class.java), wrapper(Same::class.java))
        assertEquals(wrapper(First::class.java).hashCode(), wrapper(Same::class.java).hashCode())
        assertNotEquals(wrapper(First::class.java), second)
    }

    private class Element(val text: String?) : DataElement

    @Test
    fun `the serializing writer writes bytes and refuses what cannot be serialized`() {
        val written = mutableListOf<String>()
        val bytes = object : BytesWriter {
            override fun write(byteArray: ByteArray, callback: (() -> Unit)?) = written.add(String(byteArray))
        }
        val logged = mutableListOf<String>()
        val logger = object : InternalLogger {
            override fun log(message: String, throwable: Throwable?) { logged += message }
        }
        val serializer = object : Serializer<DataElement> {
            // Null text yields no serialization, and empty text throws from check, giving the two
            // refusals below.
            override fun serialize(model: DataElement) = (model as Element).text?.also { check(it.isNotEmpty()) }
        }
        val writer = SerializingStreamWriter(serializer, logger)
        assertTrue(writer.write(bytes, Element("{\"a\":1}")))
        assertFalse(writer.write(bytes, Element(null)))
        // Neither refusal writes bytes, and the logger is expected to record one message between
        // them.
        assertFalse(writer.write(bytes, Element("")))
        assertEquals(listOf("{\"a\":1}"), written)
        assertEquals(1, logged.size)
    }

    @Test
    fun `the scope registry holds the root scope and each module's scopes once`() {
        // Even an empty Koin application has the root scope, with id _root_.
        val registry = ScopeRegistry(koinApplication { }.koin)
        assertEquals("_root_", registry.rootScope.id)
        assertTrue(registry.rootScope.isRoot)
        val chat = module { scope(named("chat")) { } }
        val home = module { scope(named("chat")) { }; scope(named("home")) { } }
        registry.loadModules(setOf(chat, home))
        // scopeQualifiers is private, so reflection reads it; the chat qualifier declared in both
        // modules appears once, beside root.
        val qualifiers = ScopeRegistry::class.java.getDeclaredField("scopeQualifiers")
            .apply { isAccessible = true }.get(registry) as Set<*>
        assertEquals(setOf(ScopeRegistry.rootQualifier, named("chat"), named("home")), qualifiers)
    }

    @Test
    fun `the view binding observer drops its binding on destroy`() {
        val owner = object : LifecycleOwner {
            // Starting at RESUMED means the observer added later is brought up to that state, and
            // moving to DESTROYED then sends it the destroy event.
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        val observer = ViewBindingLifecycleObserver()
        val field = ViewBindingLifecycleObserver::class.java.getDeclaredField("binding").apply { isAccessible = true }
        // The private binding field is set by reflection, so the test needs no inflated layout.
        field.set(observer, ViewBinding { android.view.View(null) })
        owner.lifecycle.addObserver(observer)
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        assertNull(field.get(observer))
    }
}
