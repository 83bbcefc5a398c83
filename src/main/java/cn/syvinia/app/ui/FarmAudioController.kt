/*
 * Turns exploration envelopes into audio plans: a background mode, a scene track and any one-shot
 * effect files. A mutable cue table starts from the built-in map. setCatalog rebuilds it, letting
 * a catalog replace only existing ids, and only with a valid file name and kind. plan reads that
 * table and records event keys in a bounded set, so an event's effects are returned once across
 * repeated calls.
 */
package cn.syvinia.app.ui

import cn.syvinia.app.model.FarmAudioCueCatalog
import cn.syvinia.app.model.FarmAudioCueDefinition
import cn.syvinia.app.model.FarmExploreEnvelope

internal class FarmAudioController {
    /**
     * Every lookup reads this table, and each setCatalog call rebuilds it from builtInCues.
     */
    private val cues = builtInCues.toMutableMap()
    /**
     * Insertion order lets remember evict the oldest key first.
     */
    private val consumed = LinkedHashSet<String>()

    fun setCatalog(catalog: FarmAudioCueCatalog?) {
        // Clearing first drops overrides left by an earlier catalog, and a null catalog leaves
        // only the built-ins.
        cues.clear()
        cues.putAll(builtInCues)
        catalog?.cues.orEmpty().forEach { (id, cue) ->
            if (validOverride(id, cue)) cues[id] = cue
        }
    }

    /**
     * Unlike resolveKind, this accepts any kind. It returns null for unknown ids or for files that
     * fail safeAudioFile.
     */
    fun resolveCue(logicalId: String): String? =
        cues[logicalId.trim()]?.takeIf { safeAudioFile.matches(it.file) }?.file

    fun plan(envelope: FarmExploreEnvelope, consumeEvent: Boolean): FarmExploreAudioPlan {
        val audio = envelope.audio
        val state = envelope.exploration.currentRun?.state.orEmpty().trim().lowercase()
        val background = resolveKind(audio.sceneId, "background").orEmpty()
        // A battle or reward state always selects BATTLE. Active or protected selects EXPLORE only
        // when the scene id resolves to a background cue, otherwise FARM. A state of " Active " is
        // trimmed and lowercased to active first.
        val mode = when {
            state == "battle" || state == "reward" -> FarmBackgroundMode.BATTLE
            state in setOf("active", "protected") && background.isNotBlank() -> FarmBackgroundMode.EXPLORE
            else -> FarmBackgroundMode.FARM
        }
        // Short-circuiting means remember runs, and records the key, only when consumeEvent is
        // true and the key is non-blank. A repeated key yields a plan with just the mode and scene
        // file.
        if (!consumeEvent || audio.eventKey.isBlank() || !remember(audio.eventKey)) {
            return FarmExploreAudioPlan(mode, if (mode == FarmBackgroundMode.EXPLORE) background else "")
        }
        // Ids that are missing or are not effect cues are dropped, so the list holds zero to two
        // files.
        val oneShots = listOfNotNull(
            resolveKind(audio.eventId, "effect"),
            resolveKind(audio.battleEventId, "effect")
        )
        return FarmExploreAudioPlan(
            backgroundMode = mode,
            sceneFile = if (mode == FarmBackgroundMode.EXPLORE) background else "",
            effectFiles = oneShots,
            shouldRestoreScene = audio.shouldRestoreScene
        )
    }

    private fun resolveKind(logicalId: String, kind: String): String? =
        cues[logicalId.trim()]
            ?.takeIf { it.kind == kind && safeAudioFile.matches(it.file) }
            ?.file

    private fun validOverride(id: String, cue: FarmAudioCueDefinition): Boolean =
        id in builtInCues && safeAudioFile.matches(cue.file) &&
            cue.kind in setOf("background", "effect")

    /**
     * Returns false for a blank or already seen key. After a new key is added, the oldest keys are
     * evicted until at most 64 remain.
     */
    private fun remember(key: String): Boolean {
        val value = key.trim()
        if (value.isBlank() || !consumed.add(value)) return false
        while (consumed.size > 64) consumed.remove(consumed.first())
        return true
    }

    companion object {
        /**
         * Allows only lowercase letters, digits and hyphens, starting with a letter or digit and
         * ending in .mp3, so paths and separators are rejected.
         */
        private val safeAudioFile = Regex("^[a-z0-9][a-z0-9-]*\\.mp3$")
        private val builtInCues = mapOf(
            "scene.dew_forest" to cue("farm-pack-20260727-main-bg.mp3", "background", true),
            "scene.flame_valley" to cue("farm-pack-20260727-main-bg.mp3", "background", true),
            "scene.ancient_road" to cue("farm-pack-20260727-main-bg.mp3", "background", true),
            "scene.spirit_ruins" to cue("farm-pack-20260727-main-bg.mp3", "background", true),
            "event.open" to cue("farm-pack-20260727-open.mp3"),
            "event.trace" to cue("farm-pack-20260727-lucky-slip.mp3"),
            "event.route" to cue("farm-pack-20260727-refresh.mp3"),
            "event.gather" to cue("farm-pack-20260727-harvest.mp3"),
            "event.hazard" to cue("farm-pack-20260727-failure.mp3"),
            "event.treasure" to cue("farm-pack-20260727-treasure.mp3"),
            "event.recovery" to cue("farm-pack-20260727-spirit-field.mp3"),
            "event.reward" to cue("farm-pack-20260727-reward.mp3"),
            "event.protect" to cue("farm-pack-20260727-reward.mp3"),
            "event.support_aroma" to cue("farm-pack-20260727-lucky-aroma.mp3"),
            "event.return" to cue("farm-pack-20260727-success.mp3"),
            "event.failure" to cue("farm-pack-20260727-failure.mp3"),
            "event.cancel" to cue("farm-pack-20260727-cancel.mp3"),
            "tool.wind_bell" to cue("farm-pack-20260727-lucky-slip.mp3"),
            "tool.dew_bottle" to cue("farm-pack-20260727-spirit-field.mp3"),
            "tool.herb_box" to cue("farm-pack-20260727-harvest.mp3"),
            "tool.origin_stove" to cue("farm-pack-20260727-workshop.mp3"),
            "battle.player.skill_1" to cue("arena-pack-20260727-skill-1.mp3"),
            "battle.player.skill_2" to cue("arena-pack-20260727-skill-2.mp3"),
            "battle.player.strong_skill" to cue("arena-pack-20260727-strong-skill.mp3"),
            "battle.enemy.attack_1" to cue("arena-pack-20260727-enemy-1.mp3"),
            "battle.enemy.attack_2" to cue("arena-pack-20260727-enemy-2.mp3"),
            "battle.enemy.attack_3" to cue("arena-pack-20260727-enemy-3.mp3"),
            "battle.result.win" to cue("arena-pack-20260727-win.mp3"),
            "battle.result.loss" to cue("arena-pack-20260727-loss.mp3")
        )

        /**
         * The last argument is derived from the file by dropping the extension and turning hyphens
         * into underscores, so a-b.mp3 gives a_b.
         */
        private fun cue(file: String, kind: String = "effect", loop: Boolean = false) =
            FarmAudioCueDefinition(
                file,
                kind,
                loop,
                file.substringBeforeLast('.').replace('-', '_')
            )
    }
}
