package com.solvetia.ai.iplay.model;

/**
 * FinalDbUtil's name for a favourite title; the same fields as DramaFavorite.
 */
public class MyDramaInfo extends DramaFavorite {
}
