/*
 * A callback that takes a received SerialCommand and returns a boolean.
 */
package sbgc.service;

public interface ICommandListener {
    boolean serialCommandEvent(SerialCommand cmd);
}
