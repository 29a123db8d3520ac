/*
 * Runs BeaconPreferencesStore on Robolectric's preferences file named beacon. It checks identity
 * and signature rules across identify, logout and clearAll, and how session and special attributes
 * are dropped or cut. It also checks how a changed beacon id drops cached config and agents, when
 * the upgrade callback fires, and how config and prefill are read from JSON. Some tests write raw
 * keys straight into the preferences to set up a stored value.
 */
package app.beacon.datastore

import android.content.Context
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.PreFilledForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import store.DataStore

@RunWith(RobolectricTestRunner::class)
class PreferencesStoreTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("beacon", Context.MODE_PRIVATE)
    private val config = BeaconConfigApi(id = "b1", companyName = "Acme", display = DisplayConfigApi("#336699"),
        labels = LabelsConfigApi(chatHeadingTitle = "Talk to Acme"))
    private val agents = listOf(BeaconAgent("1", "Ana", "https://x.test/ana.png"), BeaconAgent("2", "Bo"))

    @Test
    fun `identify, logout and clearAll keep their rules`() {
        val store = BeaconPreferencesStore(prefs)
        // Read before clearAll so the test can show that clearAll produces a new install id.
        val installId = store.installId
        assertTrue(installId.isNotEmpty())
        store.identify("ana@acme.test", "Ana")
        store.setSignature("sig")
        // Identifying again with the same email keeps the signature. The next call, with a
        // different email, clears it and the visitor flag.
        store.identify("ana@acme.test", "Ana")
        assertEquals("sig", store.getSignature())
        store.identify("bo@acme.test", "Bo")
        assertEquals("" to false, store.getSignature() to store.isVisitor)
        assertTrue(store.isIdentified() && store.shouldIdentifyCustomer())

        // An invalid address is expected to be ignored, and a developer logout is expected to keep
        // an identified user's email.
        store.setEmail("not an email")
        assertEquals("bo@acme.test", store.getEmail())
        store.logout(invokedByDeveloper = true)
        assertEquals("bo@acme.test", store.getEmail())

        store.setSavedContactFormDraft(PreFilledForm(message = "draft"))
        store.sessionAttributes = mapOf("plan" to "pro")
        store.clearAll()
        assertFalse(store.isIdentified())
        assertTrue(store.isVisitor)
        assertEquals(emptyMap<String, String>(), store.sessionAttributes)
        assertEquals(PreFilledForm(), store.savedContactFormDraft)
        assertNotEquals(installId, store.installId)

        // With the visitor flag set, the same developer logout is expected to clear the email.
        store.isVisitor = true
        store.setEmail("cy@acme.test")
        store.logout(invokedByDeveloper = true)
        assertEquals("", store.getEmail())
    }

    @Test
    fun `attributes are dropped, cut or checked by their rules`() {
        val store = BeaconPreferencesStore(prefs)
        // Expected to be dropped: the blank key, the 201-character key and the 10,001-character
        // value; only ok survives.
        store.sessionAttributes = mapOf("ok" to "v", " " to "blank key", "k".repeat(201) to "v", "big" to "x".repeat(10_001))
        assertEquals(mapOf("ok" to "v"), store.sessionAttributes)

        // Company is expected to be cut from 75 to 60 characters, and an avatar that is not a web
        // URL is expected to read back as null.
        store.setSpecialUserAttributes("C".repeat(75), "Lead", "not a url")
        val user = store.getBeaconUser()
        assertEquals("C".repeat(60) to "Lead", user.company to user.jobTitle)
        assertNull(user.avatar)
        store.setSpecialUserAttributes(null, null, "https://acme.test/me.png")
        assertEquals("https://acme.test/me.png", store.getBeaconUser().avatar)
    }

    @Test
    fun `a new beacon id drops the agents and config, the same id keeps them`() {
        val store = BeaconPreferencesStore(prefs)
        store.beaconId = "b1"
        store.setConfig(config)
        store.setAgents(agents)
        // Setting the same id again must not clear anything; only the switch to b2 resets config
        // to invalidBeacon and agents to empty.
        store.beaconId = "b1"
        assertEquals(config, store.beaconConfig)
        assertEquals(agents, store.agents)
        assertEquals("Acme", store.companyName)
        store.beaconId = "b2"
        assertEquals(invalidBeacon, store.beaconConfig)
        assertEquals(emptyList<BeaconAgent>(), store.agents)
    }

    @Test
    fun `the upgrade callback runs once per upgrade`() {
        var upgrades = 0
        val callback = object : SdkUpgradeCallback {
            override fun upgrade(datastore: DataStore) { upgrades++ }
        }
        // Building the store twice on unchanged preferences counts one upgrade. Of the two saved
        // versions written below, only one is expected to cause another, making two in all.
        BeaconPreferencesStore(prefs, sdkUpgradeCallback = callback)
        BeaconPreferencesStore(prefs, sdkUpgradeCallback = callback)
        assertEquals(1, upgrades)
        prefs.edit().putString("com.melvinia.beacon.SDK_VERSION", "4.0.9").commit()
        BeaconPreferencesStore(prefs, sdkUpgradeCallback = callback)
        prefs.edit().putString("com.melvinia.beacon.SDK_VERSION", "10.0").commit()
        BeaconPreferencesStore(prefs, sdkUpgradeCallback = callback)
        assertEquals(2, upgrades)
        // Versions compare part by part as numbers, so 4.10.0 ranks above 4.9.7, where a plain
        // string comparison would rank it below.
        assertEquals(1, SdkVersion("4.10.0").compareTo(SdkVersion("4.9.7")))
    }

    @Test
    fun `config and agents round-trip through JSON, blank or empty JSON reads as the defaults`() {
        val configJson = JsonConverter.jsonAdapter(BeaconConfigApi::class.java).toJson(config)
        assertEquals(config, JsonConverter.jsonAdapter(BeaconConfigApi::class.java).fromJson(configJson))
        val agentsAdapter = JsonConverter.jsonAdapterWithArgs(List::class.java, BeaconAgent::class.java)
        assertEquals(agents, agentsAdapter.fromJson(agentsAdapter.toJson(agents)))

        val store = BeaconPreferencesStore(prefs)
        // A blank config string and a literal null prefill are expected to read as the defaults
        // instead of failing.
        prefs.edit().putString("com.melvinia.beacon.CONFIG", " ").putString("com.melvinia.beacon.PREFILL_FORM", "null").commit()
        assertEquals(invalidBeacon, store.beaconConfig)
        assertEquals(PreFilledForm(), store.prefillForm)
        // Fields missing from the JSON take BeaconConfigApi's defaults.
        prefs.edit().putString("com.melvinia.beacon.CONFIG", "{\"id\":\"b9\"}").commit()
        assertEquals(BeaconConfigApi(id = "b9"), store.beaconConfig)
        assertFalse(invalidBeacon.isValid())
    }
}
