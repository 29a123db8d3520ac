package homeview

import kotlinx.coroutines.CancellationException

/**
 * Ends a chat availability check that a newer one replaces.
 */
class ChatAvailabilityCancelledException : CancellationException("A newer chat availability check replaced this one")
