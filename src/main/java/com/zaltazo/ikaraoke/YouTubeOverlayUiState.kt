/*
 * Bundles what the YouTube overlay renders (settings, current title, queue, credits and coin-pulse
 * counts, insert-coin dialog state, debug text) together with the callbacks for user actions.
 */
package com.zaltazo.ikaraoke

data class YouTubeOverlayUiState(
    val settings: AdminSettings,
    val currentTitle: String,
    val queue: List<QueueEntry>,
    val availableCredits: Int,
    val coinOperated: Boolean,
    val showInsertCoinDialog: Boolean,
    val pendingInsertTitle: String,
    val pulseRemainder: Int,
    val pulsesPerCoin: Int,
    val espDebugText: String,
    val onNext: () -> Unit,
    val onAddSong: (KaraokeSong) -> Unit,
    val onRemoveQueueEntry: (QueueEntry) -> Unit,
    val onCancelInsertCoin: () -> Unit,
    val onSearchResults: (List<KaraokeSong>, Boolean) -> Unit
)
