package com.solvetia.ai.iplay.model;

/**
 * Posted when the network comes up, so that the start screen goes on.
 */
public class NetworkEvent {}
