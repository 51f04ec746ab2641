/*
 * Declares an empty class with no fields or methods, so only its type carries meaning.
 */
package eldenex.common.model;

public class FinishEvent {
}
