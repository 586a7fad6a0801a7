/*
 * A reply callback; getCommandId gives the command id it is registered for.
 */
package sbgc.service;

public interface ICommandResponseListener {
    int getCommandId();

    void onCommandReceived(SerialCommand cmd);
}
