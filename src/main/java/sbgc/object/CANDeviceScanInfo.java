package sbgc.object;

/**
 * What a CAN bus scan found for one device: its CAN id. Files of programs before 2732 kept the id
 * alone (see BoardParams.onAppVersionChange).
 */
public class CANDeviceScanInfo {
    public int id;

    public CANDeviceScanInfo() {
    }

    public CANDeviceScanInfo(Integer id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CANDeviceScanInfo && ((CANDeviceScanInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
