package com.solvetia.ai.iplay.model;

/**
 * A VOD player to choose: its type (CommonConstant.PlayerType) and name.
 */
public class VodPlayerBean {
    private final int playerType;
    private final String playerName;

    public VodPlayerBean(int playerType, String playerName) {
        this.playerType = playerType;
        this.playerName = playerName;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getPlayerName() {
        return playerName;
    }
}
