package com.solvetia.ai.iplay.model;

/**
 * FinalDbUtil's name for a watched title; the same fields as DramaHistory.
 */
public class MyDramaInfoOfHistory extends DramaHistory {
}
