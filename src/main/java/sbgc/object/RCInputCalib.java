/*
 * Holds an RC input's calibration min, center and max and moves them as three signed words in that
 * order, with readConfig and writeConfig keeping the same sequence. equals compares all three
 * fields, and hashCode combines them with the multiplier 31 so equal calibrations always hash
 * alike.
 */
package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * Calibration of an RC input in command 62/63: its min, center and max (signed words, 6 bytes).
 */
public class RCInputCalib {
    public int min;
    public int center;
    public int max;

    public RCInputCalib() {
    }

    public void readConfig(SerialCommand cmd) throws IOException {
        min = cmd.readWord();
        center = cmd.readWord();
        max = cmd.readWord();
    }

    public void writeConfig(SerialCommand cmd) {
        cmd.writeWord(min);
        cmd.writeWord(center);
        cmd.writeWord(max);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RCInputCalib))
            return false;
        RCInputCalib c = (RCInputCalib) o;
        return min == c.min && center == c.center && max == c.max;
    }

    @Override
    public int hashCode() {
        return (min * 31 + center) * 31 + max;
    }
}
