package sbgc.service;

import static org.junit.Assert.assertArrayEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import sbgc.utils.FileUtil;

public class FrameReaderTest {
	static byte[] frame(int id, byte... payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = '$';
		f[1] = (byte) id;
		f[2] = (byte) payload.length;
		f[3] = (byte) (id + payload.length);
		System.arraycopy(payload, 0, f, 4, payload.length);
		int crc = FileUtil.crc16_sbgc32(f, 1, 3 + payload.length);
		f[f.length - 2] = (byte) crc;
		f[f.length - 1] = (byte) (crc >> 8);
		return f;
	}

	/**
	 * A frame with a bad header sum, one with a bad CRC and garbage that looks like a header are
	 * dropped; the search goes on from the byte after each '$', so the next good frame is the reply.
	 */
	@Test
	public void dropsBrokenFramesAndFindsTheNextOne() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			IDataPort port = new DataPortTCPImpl("127.0.0.1", server.getLocalPort());
			port.connect();
			SerialCommandProcessor.setDataPort(port);
			final Socket peer = server.accept();
			final byte[] badSum = frame(99, (byte) 4), badCrc = frame(99, (byte) '$', (byte) 99, (byte) 0);
			badSum[3]++;
			badCrc[badCrc.length - 1]++;
			new Thread(() -> {
				try {
					peer.getInputStream().read();
					OutputStream out = peer.getOutputStream();
					for (byte[] b : new byte[][] {badSum, badCrc, {1, '$', 5, 0, 5}, frame(99, (byte) 7, (byte) 8)})
						out.write(b);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			SerialCommand reply = CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(99), 99, 3000);
			assertArrayEquals(new byte[] {7, 8}, reply.getPayload());
			SerialCommandProcessor.setDataPort(null);
			port.disconnect();
			peer.close();
		}
	}
}
