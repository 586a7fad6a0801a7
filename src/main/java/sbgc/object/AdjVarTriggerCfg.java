package sbgc.object;

import java.io.IOException;
import java.util.Arrays;

import sbgc.service.SerialCommand;

/**
 * A triggerable adj. variable in command 43/44: the source channel, then the action of each of its
 * 5 signal levels (6 bytes).
 */
public class AdjVarTriggerCfg {
    public int srcCh;
    public int[] action = new int[5];

    public AdjVarTriggerCfg() {
    }

    public void readCfgCmd(SerialCommand cmd) throws IOException {
        srcCh = cmd.readByte();
        cmd.readByteArr(action);
    }

    public void writeCfgCmd(SerialCommand cmd) {
        cmd.writeByte(srcCh);
        cmd.writeByteArr(action);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdjVarTriggerCfg))
            return false;
        AdjVarTriggerCfg c = (AdjVarTriggerCfg) o;
        return srcCh == c.srcCh && Arrays.equals(action, c.action);
    }

    @Override
    public int hashCode() {
        return 31 * srcCh + Arrays.hashCode(action);
    }
}
