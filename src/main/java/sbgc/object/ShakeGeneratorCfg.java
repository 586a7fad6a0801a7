/*
 * Holds one profile's shake generator settings and moves them to and from a command payload.
 * readCmd and writeCmd walk the same four bytes in the same order: three amplitudes, then the
 * frequency. For values in 0..255, reading back what was written gives an equal object.
 */
package sbgc.object;

import java.io.IOException;
import java.util.Arrays;

import sbgc.service.SerialCommand;

/**
 * The shake generator of a profile, in command 104/105: amplitude per axis (3 bytes), then the
 * frequency (1 byte).
 */
public class ShakeGeneratorCfg implements Cloneable {
    public int[] amplitude = new int[3];
    public int freq;

    public void readCmd(SerialCommand cmd) throws IOException {
        // Fills the existing three-element array in place, one unsigned byte per element, so each
        // amplitude lands in 0..255.
        cmd.readByteArr(amplitude);
        freq = cmd.readByte();
    }

    public void writeCmd(SerialCommand cmd) {
        cmd.writeByteArr(amplitude);
        cmd.writeByte(freq);
    }

    @Override
    public ShakeGeneratorCfg clone() {
        try {
            ShakeGeneratorCfg copy = (ShakeGeneratorCfg) super.clone();
            // Gives the clone its own amplitude array; super.clone alone would leave both objects
            // sharing one.
            copy.amplitude = Arrays.copyOf(amplitude, amplitude.length);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShakeGeneratorCfg))
            return false;
        ShakeGeneratorCfg c = (ShakeGeneratorCfg) o;
        return Arrays.equals(amplitude, c.amplitude) && freq == c.freq;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(amplitude) + freq;
    }
}
