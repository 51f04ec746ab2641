package com.solvetia.ai.iplay.model;

/**
 * A state error of the session (a code of AIConfig.ErrorCode) that ends it.
 */
public class StateEvent {
    public int retCode;

    public StateEvent(int retCode) {
        this.retCode = retCode;
    }
}
