package ev.player.model;

/**
 * Posted by the player once a title has been watched for a while, so that the view is reported.
 */
public class TimeReport {}
