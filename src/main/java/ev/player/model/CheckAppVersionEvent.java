package ev.player.model;

/**
 * Posted when a manual update check finds no newer version.
 */
public class CheckAppVersionEvent {}
