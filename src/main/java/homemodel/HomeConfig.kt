/*
 * HomeInitUseCase builds each variant: AskOnly when docs are off, AnswersOnly when messaging is
 * off, and AskAnswers otherwise.
 */
package homemodel

import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.FocusMode
import home.HomeTab

/**
 * What the home screen offers: asking, answers, or both in tabs.
 */
sealed class HomeConfig {
    data class AskOnly(
        val isSending: Boolean,
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: List<BeaconAgent>
    ) : HomeConfig()

    data class AnswersOnly(val suggestions: List<ArticleUI>) : HomeConfig()

    /**
     * focusMode is the stored display setting; currentTab is the explicit tab if given, else ASK
     * for the override or ASK_FIRST, else ANSWERS.
     */
    data class AskAnswers(
        val isSending: Boolean,
        val hasPreviousMessages: Boolean,
        val chatAgentsAvailable: Boolean,
        val agents: List<BeaconAgent>,
        val suggestions: List<ArticleUI>,
        val focusMode: FocusMode,
        val currentTab: HomeTab
    ) : HomeConfig()
}
