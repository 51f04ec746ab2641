package com.solvetia.ai.iplay.model;

/**
 * Posted when the app is to end: the service cleans up and the process exits.
 */
public class FinishEvent {}
