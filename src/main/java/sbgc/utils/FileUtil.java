package sbgc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import sbgc.object.BackupData;
import sbgc.object.BoardParams;
import sbgc.object.BoardProfile;

import simplebgc_gui.SimpleBGC_GUIApp;

public class FileUtil {
	/**
	 * CRC16 of len bytes from offset: polynomial 0x8005, initial value 0, not reflected.
	 */
	public static int crc16_sbgc32(byte[] data, int offset, int len) {
		int crc = 0;
		for (int i = offset; i < offset + len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x8005) : (crc << 1);
			crc &= 0xFFFF;
		}
		return crc;
	}

	public static BackupData readBackupData(int type, File file) {
		// TODO: filled by "Restore IMU calibration, vibration test and Bode test"
		return null;
	}

	//----------------------------------------------------------------------------------------------
	// Profile files
	//----------------------------------------------------------------------------------------------
	/**
	 * Writes the current parameters to the file: root element board-params with the attributes
	 * firmware-ver (the connected controller's firmware version, 0 without one) and app-ver
	 * (SimpleBGC_GUIApp.VERSION); its first child "profile" holds the current profile, then come
	 * the fields of BoardParams.
	 */
	public static void saveProfile(File file) throws Exception {
		BoardParams params = BoardParams.getCurParams();
		params.onBeforeSaveFile();
		ProfileFileConverter conv = new ProfileFileConverter();
		conv.firmwareVer = connectedFirmwareVer();
		conv.appVer = SimpleBGC_GUIApp.VERSION;
		conv.profile = params.profiles[params.curProfile];
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			conv.xstream.toXML(params, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads a file saveProfile wrote and makes it the current parameters. The fields XStream omits
	 * come from the current parameters, and the file's profile takes the place of the current
	 * profile. A file of an older firmware than the connected controller's or of an older program
	 * gets the migrations.
	 */
	public static BoardParams loadProfile(File file) throws Exception {
		ProfileFileConverter conv = new ProfileFileConverter();
		BoardParams params = (BoardParams) conv.xstream.fromXML(file);
		BoardParams cur = BoardParams.getCurParams();
		for (Field f : BoardParams.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(XStreamOmitField.class))
				f.set(params, f.get(cur));
		}
		params.profiles = BoardParams.copyOf(cur.profiles);
		conv.profile.profileName = params.profiles[params.curProfile].profileName;
		params.profiles[params.curProfile] = conv.profile;
		params.loadedFrom = BoardParams.LoadedFrom.FILE;

		params.onProfileFileLoaded(conv.firmwareVer, conv.appVer);
		int boardVer = connectedFirmwareVer();
		if (conv.firmwareVer < boardVer)
			params.onFirmwareVersionChange(conv.firmwareVer, boardVer);
		if (conv.appVer < SimpleBGC_GUIApp.VERSION)
			params.onAppVersionChange(conv.appVer);
		BoardParams.setCurParams(params);
		return params;
	}

	static int connectedFirmwareVer() {
		return 0;
	}

	/**
	 * Writes and reads the root of a profile file: the versions as attributes, the profile as the
	 * first child, then BoardParams as XStream's reflection converter does.
	 */
	static class ProfileFileConverter extends ReflectionConverter {
		final XStream xstream;
		int firmwareVer;
		int appVer;
		BoardProfile profile;

		ProfileFileConverter() {
			this(new XStream(new PureJavaReflectionProvider()));
		}

		private ProfileFileConverter(XStream xstream) {
			super(xstream.getMapper(), xstream.getReflectionProvider(), BoardParams.class);
			this.xstream = xstream;
			xstream.allowTypesByWildcard(new String[]{"sbgc.**"});
			xstream.processAnnotations(new Class[]{BoardParams.class, BoardProfile.class});
			xstream.registerConverter(this);
		}

		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			writer.addAttribute("firmware-ver", Integer.toString(firmwareVer));
			writer.addAttribute("app-ver", Integer.toString(appVer));
			writer.startNode("profile");
			context.convertAnother(profile);
			writer.endNode();
			super.marshal(source, writer, context);
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			firmwareVer = Integer.parseInt(reader.getAttribute("firmware-ver"));
			appVer = Integer.parseInt(reader.getAttribute("app-ver"));
			reader.moveDown();
			if (!reader.getNodeName().equals("profile"))
				throw new ConversionException("No profile in the file");
			profile = (BoardProfile) context.convertAnother(null, BoardProfile.class);
			reader.moveUp();
			return super.unmarshal(reader, context);
		}
	}
}
