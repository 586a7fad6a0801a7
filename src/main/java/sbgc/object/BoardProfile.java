/*
 * Holds the parameters of one profile as public fields, mostly per-axis arrays whose lengths the
 * constructor fixes. A static block collects by reflection every public instance field except
 * profileName, and clone, equals and hashCode all work through that list, so a newly added public
 * field is copied and compared without further code. clone gives the copy its own arrays and its
 * own ShakeGeneratorCfg so nothing mutable is shared. The PID gain accessors convert PIDGain_f
 * between a log-scale step and a plain value clamped to 0..255.
 */
package sbgc.object;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sbgc.utils.MathUtils;

/**
 * The parameters of one profile. Array sizes are those of the wire layouts in BoardParams.parse
 * and formatWriteCommand.
 */
public class BoardProfile implements Cloneable {
    /**
     * Every public instance field but profileName: the values equals, hashCode and clone go
     * through.
     */
    private static final List<Field> VALUE_FIELDS = new ArrayList<Field>();

    static {
        // getFields returns public fields only, so a non-public field is never copied or compared;
        // the list order is whatever reflection gives, which is enough because both sides of
        // equals use the same list.
        for (Field f : BoardProfile.class.getFields()) {
            // Static constants such as RESERVED_EXT3_SIZE are left out, and leaving out
            // profileName makes two profiles that differ only in slot name equal.
            if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("profileName"))
                VALUE_FIELDS.add(f);
        }
    }

    /**
     * Nothing in the class resizes these arrays later, so their lengths stay as set here, e.g. six
     * for rcMap and four for servoOut, unless a caller swaps an array.
     */
    public BoardProfile() {
        notchFreq1 = new int[3];
        notchFreq2 = new int[3];
        notchFreq3 = new int[3];
        notchWidth1 = new int[3];
        notchWidth2 = new int[3];
        notchWidth3 = new int[3];
        lpfFreq = new int[3];
        notchEnabled1 = new boolean[3];
        notchEnabled2 = new boolean[3];
        notchEnabled3 = new boolean[3];
        lpfEnabled = new boolean[3];
        notchGain1 = new int[3];
        notchGain2 = new int[3];
        notchGain3 = new int[3];
        outerP = new int[3];
        d_lpfFreq = new int[3];
        angleAccLimit3 = new int[3];
        PIDGain_f = new float[3];
        follow_range = new int[3];
        stabAxis = new int[3];
        jerk_slope_ms = new int[3];
        adc_replace = new int[3];
        lpf_Q_inv = new int[3];
        stabThreshold = new int[3];
        rcDeadbandSplit = new int[2];
        rcExpoRateSplit = new int[2];
        shakeGenerator = new ShakeGeneratorCfg();
        reserved_ext3 = new int[RESERVED_EXT3_SIZE];
        P_f = new float[3];
        I_f = new float[3];
        D_f = new float[3];
        power = new int[3];
        extFCGain = new int[2];
        rcMinAngle = new int[3];
        rcMaxAngle = new int[3];
        rcMode = new int[3];
        rcLPF = new int[3];
        rcSpeed = new int[3];
        rcFollow = new int[3];
        rcTrim = new int[3];
        rcMap = new int[6];
        rcMix = new int[2];
        outputMap = new int[3];
        boosterPower = new int[3];
        followSpeed = new int[3];
        rcMemory = new int[3];
        servoOut = new int[4];
        followLPF = new int[3];
        poles_deprecated = new int[3];
        invert_deprecated = new boolean[3];
    }

    /**
     * Bytes of reserved_ext3 at the end of command 104/105.
     */
    public static final int RESERVED_EXT3_SIZE = 8;

    /**
     * The controller's name of this profile slot (command 28); not a parameter, so neither kept in
     * a profile file nor compared.
     */
    @XStreamOmitField
    public String profileName;

    public int[] notchFreq1;

    public int[] notchFreq2;

    public int[] notchFreq3;

    public int[] notchWidth1;

    public int[] notchWidth2;

    public int[] notchWidth3;

    public int[] lpfFreq;

    public boolean[] notchEnabled1;

    public boolean[] notchEnabled2;

    public boolean[] notchEnabled3;

    public boolean[] lpfEnabled;

    public int followInsideDeadband;

    public int[] notchGain1;

    public int[] notchGain2;

    public int[] notchGain3;

    public int[] outerP;

    public int magTrust;

    public int accLPFFreq;

    public int[] d_lpfFreq;

    public int[] angleAccLimit3;

    /**
     * The per-axis PID gain of command 62/63.
     */
    public float[] PIDGain_f;

    /**
     * gain is a step of BoardParams.EXT_PID_LOG_SCALE (boards with the extended PID range).
     */
    public void setPIDGainLog(int axis, int gain) {
        // Stores the float that from_log gives for the step; getPIDGainLog maps it back with
        // to_log_int.
        PIDGain_f[axis] = BoardParams.EXT_PID_LOG_SCALE.from_log(gain);
    }

    /**
     * gain is the value itself, 0..255.
     */
    public void setPIDGainCompressed(int axis, int gain) {
        // Stored as given, with no range check; getPIDGainCompressed clamps on the way out.
        PIDGain_f[axis] = gain;
    }

    public int getPIDGainLog(int axis) {
        return BoardParams.EXT_PID_LOG_SCALE.to_log_int(PIDGain_f[axis]);
    }

    public int getPIDGainCompressed(int axis) {
        // Rounds before clamping: 12.6 gives 13, 300.2 gives 255 and any negative value gives 0.
        return MathUtils.constrain(Math.round(PIDGain_f[axis]), 0, 255);
    }

    public int timelapseTime;

    public int timelapseAccPart;

    public int[] follow_range;

    public int[] stabAxis;

    public int[] jerk_slope_ms;

    public int mav_ctrl_mode;

    public int[] adc_replace;

    public int[] lpf_Q_inv;

    public int profile_flags2;

    public int[] stabThreshold;

    public int[] rcDeadbandSplit;

    public int[] rcExpoRateSplit;

    public long profile_flags3;

    public ShakeGeneratorCfg shakeGenerator;

    public float servo_outerP_gain;

    public float servo_outerI;

    public int[] reserved_ext3;

    public float[] P_f;

    public float[] I_f;

    public float[] D_f;

    public int[] power;

    public int[] extFCGain;

    public int[] rcMinAngle;

    public int[] rcMaxAngle;

    public int[] rcMode;

    public int[] rcLPF;

    public int[] rcSpeed;

    public int[] rcFollow;

    public int gyroTrust;

    public int accCompModel;

    public int pwmFreq;

    public int serialSpeed;

    public int[] rcTrim;

    public int rcDeadband;

    public int rcExpoRate;

    public int rcVirtMode;

    public int[] rcMap;

    public int[] rcMix;

    public int followMode;

    public int followDeadband;

    public int followExpoRate;

    public int[] outputMap;

    public int follow_roll_mix_start;

    public int follow_roll_mix_range;

    public int[] boosterPower;

    public int[] followSpeed;

    public int flags4;

    public int[] rcMemory;

    public int[] servoOut;

    public int servoRate;

    public int adaptivePIDEnabled;

    public int adaptivePIDThreshold;

    public int adaptivePIDRate;

    public int adaptivePIDRecoveryFactor;

    public int[] followLPF;

    public int profile_flags1;

    public int spektrumMode;

    public int eulerOrder;

    public int[] poles_deprecated;

    public boolean[] invert_deprecated;

    /**
     * A profile holds no value derived from another (as BoardParams.followOffset is from
     * followOffset_f), so nothing needs bringing in line before it is written to a file.
     */
    public void onBeforeSaveFile() {
    }

    @Override
    public BoardProfile clone() {
        try {
            // super.clone copies every field shallowly, so the loop below replaces each shared
            // array and the shake generator; scalars and the immutable profileName need nothing
            // more.
            BoardProfile copy = (BoardProfile) super.clone();
            for (Field f : VALUE_FIELDS) {
                Object v = f.get(this);
                // shakeGenerator is the only value field that is an object but not an array, so it
                // is cloned through its own clone method.
                if (v instanceof ShakeGeneratorCfg) {
                    f.set(copy, ((ShakeGeneratorCfg) v).clone());
                } else if (v != null && v.getClass().isArray()) {
                    // every array field is one-dimensional, of primitives
                    int len = Array.getLength(v);
                    // Creating the array from the component type keeps an int[] an int[] and a
                    // boolean[] a boolean[], so System.arraycopy accepts it; a null array simply
                    // stays null in the copy.
                    Object a = Array.newInstance(v.getClass().getComponentType(), len);
                    System.arraycopy(v, 0, a, 0, len);
                    f.set(copy, a);
                }
            }
            return copy;
        } catch (Exception e) {
            // Reflection failures become an unchecked IllegalStateException, so clone declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BoardProfile))
            return false;
        // deepEquals compares arrays by content and shakeGenerator through its equals; floats
        // compare by their bits, so NaN equals NaN while 0.0 differs from -0.0.
        return Arrays.deepEquals(values(), ((BoardProfile) o).values());
    }

    @Override
    public int hashCode() {
        // Built from the same values as equals, so equal profiles always hash alike.
        return Arrays.deepHashCode(values());
    }

    private Object[] values() {
        Object[] values = new Object[VALUE_FIELDS.size()];
        try {
            // Scalars come back boxed and arrays as the live arrays, not copies, in VALUE_FIELDS
            // order.
            for (int i = 0; i < values.length; i++)
                values[i] = VALUE_FIELDS.get(i).get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
