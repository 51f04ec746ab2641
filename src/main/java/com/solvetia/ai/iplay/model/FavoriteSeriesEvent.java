/*
 * Empty class with only a no-argument constructor; its instances carry no data.
 */
package com.solvetia.ai.iplay.model;

public class FavoriteSeriesEvent {
    public FavoriteSeriesEvent() {

    }
}
