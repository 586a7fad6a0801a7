package sbgc.service;

/**
 * Waits for the controller's answer to a command. A listener registered for an id receives the
 * commands of that id, and the dispatcher also hands it the confirmations (67) and errors (255)
 * for that id; those whose id is one of endIds end the wait.
 */
public class CommandResponseListener implements ICommandResponseListener {
    static final int CMD_CONFIRM = 67;
    static final int CMD_ERROR = 255;

    /**
     * The command that ended the wait; shared by the listeners of one wait and used as its lock.
     */
    private static class Result {
        SerialCommand cmd = null;
    }

    private final int commandId;
    private final Result result;
    private final int[] endIds;

    private CommandResponseListener(int commandId, Result result, int... endIds) {
        this.commandId = commandId;
        this.result = result;
        this.endIds = endIds;
    }

    @Override
    public int getCommandId() {
        return commandId;
    }

    @Override
    public void onCommandReceived(SerialCommand cmd) {
        for (int id : endIds) {
            if (cmd.id == id) {
                // A copy, as the dispatcher goes on handing the same command to other listeners
                SerialCommand copy = new SerialCommand(cmd.id, cmd.getPayload());
                copy.timestamp = cmd.timestamp;
                synchronized (result) {
                    if (result.cmd == null) result.cmd = copy;
                    result.notifyAll();
                }
                return;
            }
        }
    }

    /**
     * Sends cmd and waits until one of the listeners ends the wait; null on a time-out.
     */
    private static SerialCommand sendAndWait(SerialCommand cmd, int timeoutMs, Result result,
            CommandResponseListener... listeners) {
        SerialCommandDispatcher dispatcher = SerialCommandDispatcher.getInstance();
        for (CommandResponseListener l : listeners) dispatcher.addResponseListener(l);
        try {
            SerialCommandProcessor.sendCommand(cmd);
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (result) {
                long left;
                while (result.cmd == null && (left = end - System.currentTimeMillis()) > 0)
                    result.wait(left);
                return result.cmd;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            for (CommandResponseListener l : listeners) dispatcher.removeResponseListener(l);
        }
    }

    /**
     * Sends cmd; true when the controller confirms it (67), false on an error (255) for it or when
     * nothing comes within timeoutMs.
     */
    public static boolean sendCommandAndWaitConfirm(SerialCommand cmd, int timeoutMs) {
        Result result = new Result();
        SerialCommand reply = sendAndWait(cmd, timeoutMs, result,
                new CommandResponseListener(cmd.id, result, CMD_CONFIRM, CMD_ERROR));
        return reply != null && reply.id == CMD_CONFIRM;
    }

    /**
     * Sends cmd and waits for a reply with the given id; null on a time-out or on an error (255)
     * for cmd.id.
     */
    public static SerialCommand sendCommandAndWaitResponse(SerialCommand cmd, int responseId, int timeoutMs) {
        Result result = new Result();
        SerialCommand reply = responseId == cmd.id
                ? sendAndWait(cmd, timeoutMs, result, new CommandResponseListener(responseId, result, responseId, CMD_ERROR))
                : sendAndWait(cmd, timeoutMs, result, new CommandResponseListener(responseId, result, responseId),
                        new CommandResponseListener(cmd.id, result, CMD_ERROR));
        return reply != null && reply.id == responseId ? reply : null;
    }
}
