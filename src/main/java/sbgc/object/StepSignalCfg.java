/*
 * Holds three single-byte step signal settings and reads or writes them in one fixed order: source
 * channel, number of steps, flags.
 */
package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * A step signal in command 62/63: the source channel, the number of steps and flags (3 bytes).
 */
public class StepSignalCfg {
    public int srcCh;
    public int stepsNum;
    public int flags;

    public StepSignalCfg() {
    }

    public void readConfig(SerialCommand cmd) throws IOException {
        // Each readByte gives 0..255, so a value written outside that range comes back changed.
        srcCh = cmd.readByte();
        stepsNum = cmd.readByte();
        flags = cmd.readByte();
    }

    public void writeConfig(SerialCommand cmd) {
        cmd.writeByte(srcCh);
        cmd.writeByte(stepsNum);
        cmd.writeByte(flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StepSignalCfg))
            return false;
        StepSignalCfg c = (StepSignalCfg) o;
        return srcCh == c.srcCh && stepsNum == c.stepsNum && flags == c.flags;
    }

    @Override
    public int hashCode() {
        return (srcCh * 31 + stepsNum) * 31 + flags;
    }
}
