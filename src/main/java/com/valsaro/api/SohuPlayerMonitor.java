package com.valsaro.api;

/**
 * What ValsaRoPlayer tells the app while it loads and plays. The app overrides the events it
 * follows; the others are let pass.
 */
public abstract class SohuPlayerMonitor {

    public void onPreparing() {
    }

    public void onPrepared() {
    }

    public void onPlay() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onComplete() {
    }

    public void onPlayOver(SohuPlayerItemBuilder item) {
    }

    public void onBuffering(int percent) {
    }

    public void onProgressUpdated(int position, int total) {
    }

    public void onError(SohuPlayerError error) {
    }

    public void onStartLoading() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadFail(SohuPlayerLoadFailure failure) {
    }

    public void onPlayItemChanged(SohuPlayerItemBuilder item, int index) {
    }

    public void onPreviousNextStateChange(boolean canPrevious, boolean canNext) {
    }

    public void onDefinitionChanged() {
    }

    public void onDecodeChanged(boolean auto, int type, int cpu) {
    }

    public void onSkipHeader() {
    }

    public void onSkipTail() {
    }

    public void onPausedAdvertShown() {
    }

    public void onAppPlayStart() {
    }

    public void onAppPlayOver() {
    }
}
