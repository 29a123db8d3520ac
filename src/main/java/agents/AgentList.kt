package agents

import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import kotlinx.parcelize.Parcelize

/**
 * The agents a screen shows, in order.
 */
@Parcelize
data class AgentList(val agents: List<BeaconAgent>) : Parcelable
