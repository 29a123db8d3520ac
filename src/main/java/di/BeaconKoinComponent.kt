package di

import org.koin.core.component.KoinComponent

/**
 * A part of the SDK that takes its collaborators from the SDK's Koin modules.
 */
interface BeaconKoinComponent : KoinComponent
