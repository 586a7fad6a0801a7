package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * The external IMU, second in command 104/105: type, port, position and orientation (4 bytes).
 */
public class ExtIMU implements Cloneable {
    public ExtIMU() {
    }

    public void readConfig(SerialCommand cmd) throws IOException {
        type = cmd.readByte();
        port = cmd.readByte();
        position = cmd.readByte();
        orientation = cmd.readByte();
    }

    public void writeConfig(SerialCommand cmd) {
        cmd.writeByte(type);
        cmd.writeByte(port);
        cmd.writeByte(position);
        cmd.writeByte(orientation);
    }

    @Override
    public ExtIMU clone() {
        try {
            return (ExtIMU) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtIMU))
            return false;
        ExtIMU e = (ExtIMU) o;
        return type == e.type && port == e.port && position == e.position && orientation == e.orientation;
    }

    @Override
    public int hashCode() {
        return ((type * 31 + port) * 31 + position) * 31 + orientation;
    }

    /**
     * 0: none; 1, 2: through MavLink channel 1, 2; 3 and up: a sensor on a serial port.
     */
    public int type;

    /**
     * Orientation of the sensor.
     */
    public int orientation;

    /**
     * One of BoardParams.FC_POS_*.
     */
    public int position;

    /**
     * The controller's serial port the sensor is on (1..4), for types 3 and up.
     */
    public int port;
}
