package sbgc.object;

public class CANDeviceScanInfo {
    public CANDeviceScanInfo(Integer id) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }
}
