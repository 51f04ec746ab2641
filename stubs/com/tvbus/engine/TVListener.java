// Stand-in for the TVBus engine's listener (a closed P2P engine, not rebuilt): each call gets the
// engine's JSON answer.
package com.tvbus.engine;

public interface TVListener {
    void onInited(String result);

    void onStart(String result);

    void onPrepared(String result);

    void onInfo(String result);

    void onStop(String result);

    void onQuit(String result);
}
