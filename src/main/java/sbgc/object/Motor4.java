/*
 * Holds the fourth motor's power, pole count and invert flag, and reads or writes them as three
 * values in that fixed order, which readConfig and writeConfig must keep alike. equals compares
 * all three, and hashCode doubles the combined power and poles and adds invert as the lowest bit.
 */
package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * The fourth motor, first in command 104/105: power, poles and invert (3 bytes).
 */
public class Motor4 {
    public int power;
    public int poles;
    public boolean invert;

    public Motor4() {
    }

    public void readConfig(SerialCommand cmd) throws IOException {
        power = cmd.readByte();
        poles = cmd.readByte();
        invert = cmd.readBoolean();
    }

    public void writeConfig(SerialCommand cmd) {
        cmd.writeByte(power);
        cmd.writeByte(poles);
        cmd.writeBoolean(invert);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Motor4))
            return false;
        Motor4 m = (Motor4) o;
        return power == m.power && poles == m.poles && invert == m.invert;
    }

    @Override
    public int hashCode() {
        return (power * 31 + poles) * 2 + (invert ? 1 : 0);
    }
}
