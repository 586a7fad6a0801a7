/*
 * Holds one analog adjustable variable's four settings and moves them to and from a command as
 * four single bytes in the order srcCh, varId, min, max, so readCfgCmd and writeCfgCmd must keep
 * that order alike. equals and hashCode both cover all four fields, so equal configs hash alike.
 */
package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * An analog adj. variable in command 43/44: source channel, variable id, min and max (4 bytes).
 */
public class AdjVarAnalogCfg {
    public int srcCh;
    public int varId;
    public int min;
    public int max;

    public AdjVarAnalogCfg() {
    }

    /**
     * Each field takes the byte exactly as readByte returns it; if a read throws, the fields
     * already read keep their new values.
     */
    public void readCfgCmd(SerialCommand cmd) throws IOException {
        srcCh = cmd.readByte();
        varId = cmd.readByte();
        min = cmd.readByte();
        max = cmd.readByte();
    }

    public void writeCfgCmd(SerialCommand cmd) {
        cmd.writeByte(srcCh);
        cmd.writeByte(varId);
        cmd.writeByte(min);
        cmd.writeByte(max);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdjVarAnalogCfg))
            return false;
        AdjVarAnalogCfg c = (AdjVarAnalogCfg) o;
        return srcCh == c.srcCh && varId == c.varId && min == c.min && max == c.max;
    }

    @Override
    public int hashCode() {
        return ((srcCh * 31 + varId) * 31 + min) * 31 + max;
    }
}
