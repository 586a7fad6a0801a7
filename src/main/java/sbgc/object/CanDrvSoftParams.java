package sbgc.object;

public class CanDrvSoftParams {
    public static CanDrvSoftParams[] getDefaultValues() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }

    public void setExtraCfgBytes(int slot, byte[] data, boolean overwrite) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public byte[] getExtraCfgBytes(int slot, int size) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }

    public void onAppVersionChange(int oldVer) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void clearAssignment() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }
}
