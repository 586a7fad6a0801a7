package sbgc.object;

/**
 * Further auto-tuning settings; no layout of this program carries them.
 */
public class AutoPIDCfg2 implements Cloneable {
    @Override
    public AutoPIDCfg2 clone() {
        try {
            return (AutoPIDCfg2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
