package com.solvetia.ai.iplay.model;

/**
 * Posted by the settings and about dialogs to unbind the device from the account.
 */
public class UnBindEvent {}
