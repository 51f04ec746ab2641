/*
 * Pairs an event name with a result string in two public fields.
 */
package ev.player.model;

public class TVBusEvent {
	public String event;
	public String result;

	public TVBusEvent() {
	}

	public TVBusEvent(String event, String result) {
		this.event = event;
		this.result = result;
	}
}
