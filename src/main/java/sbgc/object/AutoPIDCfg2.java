package sbgc.object;

public class AutoPIDCfg2 {
    public AutoPIDCfg2 clone() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }
}
