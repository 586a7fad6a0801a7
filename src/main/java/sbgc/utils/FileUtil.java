package sbgc.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomReader;
import com.thoughtworks.xstream.io.xml.DomWriter;

import sbgc.object.BackupData;
import sbgc.object.BoardInfo;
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

	/**
	 * A backup file is one type byte, then the data; a file of another type is refused.
	 */
	public static BackupData readBackupData(int type, File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (bytes.length == 0 || (bytes[0] & 0xFF) != type)
			throw new IOException("Wrong backup file type: " + file.getName());
		return new BackupData(type, Arrays.copyOfRange(bytes, 1, bytes.length));
	}

	//----------------------------------------------------------------------------------------------
	// Profile files
	//----------------------------------------------------------------------------------------------
	/**
	 * Writes the current parameters to the file: root element board-params with the attributes
	 * firmware-ver (the connected controller's firmware version, 0 before any answered) and app-ver
	 * (SimpleBGC_GUIApp.VERSION), the fields of BoardParams, then the given profile as the
	 * element "profile".
	 */
	public static void saveProfile(File file, int profile) throws Exception {
		BoardParams params = BoardParams.getCurParams();
		params.onBeforeSaveFile();
		XStream xstream = profileXStream();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		xstream.marshal(params, new DomWriter(doc));
		Element root = doc.getDocumentElement();
		root.setAttribute("firmware-ver", Integer.toString(connectedFirmwareVer()));
		root.setAttribute("app-ver", Integer.toString(SimpleBGC_GUIApp.VERSION));
		xstream.marshal(params.profiles[profile], new DomWriter(root));

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * Reads a file saveProfile wrote and makes it the current parameters. The fields XStream omits
	 * come from the current parameters, and the file's profile takes the place of the given
	 * profile. A file of an older firmware than the connected controller's or of an older program
	 * gets the migrations.
	 */
	public static BoardParams loadProfile(File file, int profileIndex) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		Element profileElement = null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("profile"))
				profileElement = (Element) n;
		}
		if (profileElement == null)
			throw new IOException("No profile in " + file);
		root.removeChild(profileElement);
		XStream xstream = profileXStream();
		BoardProfile profile = (BoardProfile) xstream.unmarshal(new DomReader(profileElement));
		BoardParams params = (BoardParams) xstream.unmarshal(new DomReader(root));
		int firmwareVer = Integer.parseInt(root.getAttribute("firmware-ver"));
		int appVer = Integer.parseInt(root.getAttribute("app-ver"));

		BoardParams cur = BoardParams.getCurParams();
		for (Field f : BoardParams.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(XStreamOmitField.class))
				f.set(params, f.get(cur));
		}
		params.profiles = BoardParams.copyOf(cur.profiles);
		profile.profileName = params.profiles[profileIndex].profileName;
		params.profiles[profileIndex] = profile;
		params.loadedFrom = BoardParams.LoadedFrom.FILE;

		// the migrations take the file's profile for the current one
		params.curProfile = profileIndex;
		params.onProfileFileLoaded(firmwareVer, appVer);
		int boardVer = connectedFirmwareVer();
		if (firmwareVer < boardVer)
			params.onFirmwareVersionChange(firmwareVer, boardVer);
		if (appVer < SimpleBGC_GUIApp.VERSION)
			params.onAppVersionChange(appVer);
		params.curProfile = cur.curProfile;
		BoardParams.setCurParams(params);
		return params;
	}

	/**
	 * The firmware version of the controller last connected; 0 before any answered.
	 */
	static int connectedFirmwareVer() {
		BoardInfo info = BoardInfo.getBoardInfo();
		return info != null ? info.firmwareVer : 0;
	}

	/**
	 * Objects are made with their no-arg constructors, so a field a file lacks keeps its default.
	 */
	static XStream profileXStream() {
		XStream xstream = new XStream(new PureJavaReflectionProvider());
		xstream.allowTypesByWildcard(new String[]{"sbgc.**"});
		xstream.processAnnotations(new Class[]{BoardParams.class, BoardProfile.class});
		xstream.alias("profile", BoardProfile.class);
		return xstream;
	}
}
