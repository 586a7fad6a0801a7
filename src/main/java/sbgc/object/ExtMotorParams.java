/*
 * Holds the settings of one auxiliary motor on a CAN driver and moves them to and from extra
 * configuration block 2 of that driver's CanDrvSoftParams. readFromParams picks the driver by its
 * 1-based number and calls read. write packs the same fields in the same order, so the two byte
 * layouts must change together. equals compares only the four settings, not id or drvId.
 */
package sbgc.object;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import sbgc.service.SerialCommand;

import simplebgc_gui.SimpleBGC_GUIApp;

@XStreamAlias("ext-motor-params")
 public class ExtMotorParams implements Cloneable, IExtMotorParams {
	public static final int FORMAT_VER_CUR = 0;
	public static final float RC_SCALE_MAX = 100f;

	public static final int FLAG_INVERTED		= 0x0001;

	public static final int CTRL_TYPE_POSITION	= 0;
	public static final int CTRL_TYPE_SPEED		= 1;
	public static final int CTRL_TYPE_TORQUE	= 2;

	public int id;
	public int drvId;

	public int flags;
	public int rc_src;
	public int rc_scale;
	public int ctrl_type;

	public ExtMotorParams(int id) {
		this.id = id;
	}

	public int getDrvId() {
		return drvId;
	}

	public String getFunctionName() {
		return "Auxirialy motor #" + id;
	}

	/**
	 * Packs a version byte, 16-bit flags, ctrl_type, rc_src and a signed rc_scale (7 bytes) into a
	 * 45-byte command; overwrite is passed on to setExtraCfgBytes unchanged.
	 */
	public void write(CanDrvSoftParams sp, boolean overwrite) throws Exception {
		if(sp != null) {
			SerialCommand cmd = new SerialCommand(0, 45);

			cmd.writeByte(FORMAT_VER_CUR);
			cmd.writeWord(flags);
			cmd.writeByte(ctrl_type);
			cmd.writeByte(rc_src);
			cmd.writeByteSigned(rc_scale);

			sp.setExtraCfgBytes(2, cmd.getPayload(), overwrite);
		} else throw (new Exception("Can't write configuration: CanDrvSoftParams is null"));
	}

	public static ExtMotorParams readFromParams(int id, int drv_id, BoardParams params) {
		ExtMotorParams p = new ExtMotorParams(id);
		// drv_id is 1-based, so 1 maps to CAN_Drv_soft_params[0]; 0 or any value above
		// CAN_DRV_NUM_MAX returns defaults with drvId left at 0.
		if(drv_id > 0 && drv_id <= BoardParams.CAN_DRV_NUM_MAX) {
			try {
				p.read(params.CAN_Drv_soft_params[drv_id - 1]);
				// Set only after read succeeds, so a failed read is logged and drvId stays 0.
				p.drvId = drv_id;
			} catch (Exception e) {
				SimpleBGC_GUIApp.getLogger().warn(e.toString());
			}
		}
		return p;
	}

	public void read(CanDrvSoftParams sp) throws Exception {
		if(sp != null) {
			SerialCommand cmd = new SerialCommand(0, sp.getExtraCfgBytes(2, 45));

			cmd.readByte(); // format version
			flags = cmd.readWordUnsigned();
			ctrl_type = cmd.readByte();
			rc_src = cmd.readByte();
			rc_scale = cmd.readByteSigned();
		} else throw (new Exception("Can't read configuration: CanDrvSoftParams is null"));
	}

	@Override
	public ExtMotorParams clone() throws CloneNotSupportedException {
		return (ExtMotorParams) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof ExtMotorParams) {
			ExtMotorParams p = ((ExtMotorParams) o);
			boolean res = true;
			// compare params
			res &= this.flags == p.flags;
			res &= this.rc_src == p.rc_src;
			res &= this.rc_scale == p.rc_scale;
			res &= this.ctrl_type == p.ctrl_type;

			return res;
		}
		else
			return false;
	}
}
