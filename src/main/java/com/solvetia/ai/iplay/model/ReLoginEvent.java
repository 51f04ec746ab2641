package com.solvetia.ai.iplay.model;

/**
 * Posted after the device is unbound: the user logs in again.
 */
public class ReLoginEvent {}
