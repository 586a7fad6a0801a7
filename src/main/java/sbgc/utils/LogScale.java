package sbgc.utils;

/**
 * Maps the steps 0..steps to min..max on a logarithmic scale shifted by offset: the curve runs
 * from min + offset to max + offset, and offset is subtracted again from the result.
 */
public class LogScale {
	final int steps;
	final float min;
	final float max;
	final float offset;
	final double logStep;

	public LogScale(int steps, float min, float max, int offset) {
		this.steps = steps;
		this.min = min;
		this.max = max;
		this.offset = offset;
		logStep = Math.log((max + offset) / (min + offset)) / steps;
	}

	public float from_log(int val) {
		val = MathUtils.constrain(val, 0, steps);
		return (float) ((min + offset) * Math.exp(val * logStep) - offset);
	}

	public int to_log_int(float val) {
		double v = Math.max(val, min) + offset;
		return MathUtils.constrain((int) Math.round(Math.log(v / (min + offset)) / logStep), 0, steps);
	}
}
