package sbgc.object;

public class BoardProfile {
    public BoardProfile() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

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

    public void setPIDGainLog(int axis, int gain) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void setPIDGainCompressed(int axis, int gain) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public int getPIDGainLog(int axis) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return 0;
    }

    public int getPIDGainCompressed(int axis) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return 0;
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

    public void onBeforeSaveFile() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public BoardProfile clone() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }
}
