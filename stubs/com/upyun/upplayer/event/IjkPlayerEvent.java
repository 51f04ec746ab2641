// Stand-in for the upyun player's controller event (the player is a renderer, not rebuilt):
// what the user picked on the controller.
package com.upyun.upplayer.event;

public class IjkPlayerEvent {
    public String event;

    public IjkPlayerEvent(String event) {
        this.event = event;
    }
}
