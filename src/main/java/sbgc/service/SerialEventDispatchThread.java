/*
 * Runs serial port event callbacks on a thread of its own. fireEvent sets a pending flag and wakes
 * the loop, which calls the current listener once and then waits again. Several fireEvent calls
 * made before the loop wakes collapse into one callback, and interrupting the thread ends it.
 */
package sbgc.service;

import gnu.io.SerialPortEventListener;

/**
 * @brief Provides serial event dispatching in a separate thread
 */
public class SerialEventDispatchThread extends Thread {
    
    SerialPortEventListener eventListener = null;
    /**
     * Cleared before the callback runs, so an event fired during the callback causes another call.
     */
    boolean isEvent = false;
    
    public synchronized void fireEvent() {
        isEvent = true;
        notify();
    }
    
    public synchronized void removeEventListener() {
        eventListener = null;
    }
    
    public synchronized void addEventListener(SerialPortEventListener listener) {
        eventListener = listener;
    }
    
    @Override
    public void run() {
        SerialPortService.logger.debug("serialEvent dispatcher thread is started.");
        while(true) {
            // Dispatch pending event in this thread
            SerialPortEventListener listener = eventListener;
            if( listener != null && isEvent ) {
                isEvent = false;
                // The listener gets null, so it must not depend on the event argument.
                listener.serialEvent(null);
            }
            try {
                synchronized (this) {
                    // Waits only while nothing is pending or no listener is set. addEventListener
                    // does not notify, so an event fired before a listener exists is delivered at
                    // the next fireEvent.
                    if( !isEvent || eventListener == null ) wait();
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        SerialPortService.logger.debug("serialEvent dispatcher thread is finished.");
    }
}
