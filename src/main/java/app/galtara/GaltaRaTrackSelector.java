/*
 * Gives each track group its own renderer and always plays the first track in the group.
 * selectTracks walks the groups in order, asks findRendererIndex for the best renderer not yet
 * taken, and marks that renderer taken so no renderer serves two groups. Renderers that end up
 * with a selection get the default configuration and the rest get null, which disables them. With
 * audioOnly set, non-audio renderers are still taken but left without a selection.
 */
package app.galtara;

import app.log.AppLog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;

public class GaltaRaTrackSelector extends TrackSelector {
    private boolean audioOnly = false;

    /**
     * 为轨道组查找支持度最高且未被占用的渲染器
     */
    private static int findRendererIndex(RendererCapabilities[] rendererCapabilities, TrackGroup group,
                                         boolean[] usedRendererIndices) throws ExoPlaybackException {
        // rendererCapabilities.length serves as the "none found" result, which the caller checks
        // before using the index.
        int bestRendererIndex = rendererCapabilities.length;
        // Starting at 0 means a renderer must report support above FORMAT_UNSUPPORTED_TYPE, which
        // is 0, for at least one format of the group to be chosen.
        int bestRendererScore = 0;
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if (!usedRendererIndices[i]) {
                RendererCapabilities rendererCapability = rendererCapabilities[i];
                for (int j = 0; j < group.length; j++) {
                    int formatScore = RendererCapabilities.getFormatSupport(
                            rendererCapability.supportsFormat(group.getFormat(j)));
                    // The strict comparison keeps the lower renderer index on ties. If renderers 1
                    // and 3 both score FORMAT_EXCEEDS_CAPABILITIES, renderer 1 wins.
                    if (formatScore > bestRendererScore) {
                        bestRendererIndex = i;
                        bestRendererScore = formatScore;
                        // A full match cannot be beaten, so the search stops at the first free
                        // renderer that handles any format of the group.
                        if (bestRendererScore == RendererCapabilities.FORMAT_HANDLED) {
                            return bestRendererIndex;
                        }
                    }
                }
            }
        }
        return bestRendererIndex;
    }

    /**
     * 选择轨道
     * @param rendererCapabilities 支持的格式
     * @param groups               轨道列表
     * @param unused               无用
     * @param timeline             时间轴
     * @return 选择结果
     * @throws ExoPlaybackException 异常
     */
    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray groups,
                                MediaSource.MediaPeriodId unused, Timeline timeline) throws ExoPlaybackException {
        int rendererCount = rendererCapabilities.length;
        AppLog.debugWithTag("GaltaRaTrackSelector", "selectTracks() rendererCount:" + rendererCount);
        ExoTrackSelection[] definitions = new ExoTrackSelection[rendererCount];
        boolean[] rendererApplied = new boolean[rendererCount];
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            int rendererIndex = findRendererIndex(rendererCapabilities, group, rendererApplied);
            // Groups with no suitable free renderer are dropped without a selection.
            if (rendererIndex != rendererCapabilities.length) {
                // The renderer is marked taken before the audioOnly check. A non-audio renderer
                // skipped below is therefore also unavailable to later groups.
                rendererApplied[rendererIndex] = true;
                if (audioOnly) {
                    if (rendererCapabilities[rendererIndex].getTrackType() == C.TRACK_TYPE_AUDIO) {
                        // Index 0 always plays the first track of the group, even if a later track
                        // in the group is what gave this renderer its score.
                        definitions[rendererIndex] = new com.google.android.exoplayer2.trackselection.FixedTrackSelection(group, 0);
                    }
                } else {
                    definitions[rendererIndex] = new com.google.android.exoplayer2.trackselection.FixedTrackSelection(group, 0);
                }
            }
        }

        RendererConfiguration[] rendererConfigurations = new RendererConfiguration[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            // A null configuration tells the player to disable that renderer, so only renderers
            // holding a selection stay on.
            rendererConfigurations[i] = definitions[i] != null ? RendererConfiguration.DEFAULT : null;
        }

        TrackSelectorResult trackSelections =
                new TrackSelectorResult(rendererConfigurations, definitions, new Object());
        return trackSelections;
    }

    @Override
    public void onSelectionActivated(Object info) {

    }

    /**
     * 设置是否只选择音轨
     *
     * @param audioOnly 是否只选择音轨
     */
    public void setAudioOnly(boolean audioOnly) {
        // Takes effect at the next selectTracks call; this setter does not ask the player to
        // reselect tracks.
        this.audioOnly = audioOnly;
    }
}
