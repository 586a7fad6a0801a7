package sbgc.object;

import java.io.IOException;

import javax.swing.SwingUtilities;

import sbgc.service.SerialCommand;

import simplebgc_gui.SimpleBGC_GUIApp;

/**
 * The controller's debug variables: their names and types come with 253, their values with 254,
 * and each set of values is written to the debug log as one line.
 */
public class DebugVars {
	public static final int TYPE_U8 = 1;
	public static final int TYPE_S8 = 2;
	public static final int TYPE_U16 = 3;
	public static final int TYPE_S16 = 4;
	public static final int TYPE_U32 = 5;
	public static final int TYPE_S32 = 6;
	public static final int TYPE_FLOAT = 7;

	private static volatile String[] names = null;
	private static volatile int[] types = null;

	//----------------------------------------------------------------------------------------------
	public static boolean isInfoKnown() {
		return names != null;
	}

	//----------------------------------------------------------------------------------------------
	// CMD 253: count u8, then for each variable: name length u8, the name, type u8, 2 reserved
	public static void parseInfo(SerialCommand cmd) throws IOException {
		final int count = cmd.readByte();
		final String[] newNames = new String[count];
		final int[] newTypes = new int[count];
		for (int n = 0; n < count; n++) {
			newNames[n] = new String(cmd.readBytes(cmd.readByte()), "US-ASCII");
			newTypes[n] = cmd.readByte();
			cmd.skipBytes(2);
		}
		types = newTypes;
		names = newNames;
		log("Debug variables: " + String.join(", ", newNames));
	}

	//----------------------------------------------------------------------------------------------
	// CMD 254: the value of each variable in the order of 253, in the size of its type
	public static void parse(SerialCommand cmd) throws IOException {
		if (names == null)
			return;
		final StringBuilder line = new StringBuilder();
		for (int n = 0; n < names.length; n++) {
			if (n > 0)
				line.append(", ");
			line.append(names[n]).append('=').append(readValue(cmd, types[n]));
		}
		log(line.toString());
	}

	private static Object readValue(SerialCommand cmd, int type) throws IOException {
		switch (type) {
			case TYPE_U8: return cmd.readByte();
			case TYPE_S8: return cmd.readByteSigned();
			case TYPE_U16: return cmd.readWordUnsigned();
			case TYPE_S16: return cmd.readWord();
			case TYPE_U32: return cmd.readDWordUnsigned();
			case TYPE_S32: return cmd.readDWord();
			case TYPE_FLOAT: return cmd.readFloat();
			default: throw new IOException("Unknown debug variable type " + type);
		}
	}

	//----------------------------------------------------------------------------------------------
	static void log(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SimpleBGC_GUIApp.mainView.debugMessage(line);
			}
		});
	}
}
