package di

/**
 * Where the SDK's servers are. An app or a test sets these before the SDK first uses them.
 */
object BeaconSettings {
    var apiUrl = "https://api.beacon.melvinia.com/"
    var realtimeHost = "ws.beacon.melvinia.com"
    var realtimePort = 443
    var realtimeTls = true
}
