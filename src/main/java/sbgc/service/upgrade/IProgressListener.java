/*
 * Receives a task's progress: its start with a text, each percentage, then its outcome.
 */
package sbgc.service.upgrade;

public interface IProgressListener {
    void onProgressStart(String text, boolean flag);

    void onProgressChange(int percent);

    void onProgressFinish(boolean success);
}
