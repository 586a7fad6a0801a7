package sbgc.object;

/**
 * The gimbal's geometry settings. No layout or part of this program sets a value of them, so it
 * holds none, and every instance equals every other.
 */
public class GeometryCfg implements Cloneable {
    public GeometryCfg() {
    }

    @Override
    public GeometryCfg clone() {
        try {
            return (GeometryCfg) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeometryCfg;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
