package sbgc.object;

public class GeometryCfg {
    public GeometryCfg() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public GeometryCfg clone() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }
}
