/*
 * Has no fields or behaviour, so an instance carries no data beyond its type.
 */
package ev.player.model;

public class UntiedFinishEvent {	
	
	public UntiedFinishEvent()  {
			
	}
}
