package sbgc.ui;

public class AdjVarsPanel {
    public void updateRealtimeState(int triggerSignal, int triggerAction, int analogSignal, float analogVal, int lutSignalVal, float lutVarVal) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
