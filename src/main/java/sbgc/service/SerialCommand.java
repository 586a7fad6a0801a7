/*
 * Builds and parses command payloads byte by byte. Writes append through put, which doubles the
 * array unless a fixed capacity was given; checkFull then tests that exactly capacity bytes were
 * written. Reads move pos through the first len bytes via next, and checkFinished tests that all
 * of them were consumed. Multi-byte reads and writes are built from single bytes, low byte first.
 */
package sbgc.service;

import java.io.IOException;
import java.util.Arrays;

/**
 * Command id and payload with a read cursor (pos) and a write length (len). All multi-byte values
 * are little-endian.
 */
public class SerialCommand {
	public int id;
	public byte[] data;
	/** bytes written, or held when reading */
	public int len = 0;
	/** bytes read so far */
	public int pos = 0;
	/** time of receipt, ms */
	public long timestamp = System.currentTimeMillis();

	/**
	 * Fixed capacity; 0 when the buffer grows as it is written.
	 */
	private int capacity = 0;

	public SerialCommand(int id) {
		this.id = id;
		// Growable: starts at 16 bytes, and put doubles it as needed.
		this.data = new byte[16];
	}

	public SerialCommand(int id, int capacity) {
		this.id = id;
		this.capacity = capacity;
		this.data = new byte[capacity];
	}

	public SerialCommand(int id, byte[] payload) {
		this.id = id;
		this.data = payload;
		// The given array is used as is and is ready to read from pos 0.
		this.len = payload.length;
	}

	//----------------------------------------------------------------------------------------------
	public static String dumpBytes(byte[] buf, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02X", buf[i] & 0xFF));
		}
		return sb.toString();
	}

	public byte[] getPayload() {
		// Copies only the len bytes written, leaving out spare capacity.
		return Arrays.copyOf(data, len);
	}

	public int getBytesAvailable() {
		return len - pos;
	}

	public void startReading() {
		pos = 0;
	}

	public void checkFull() throws IOException {
		// The growable constructors leave capacity at 0, so this throws for any non-empty command
		// built with them.
		if (len != capacity)
			throw new IOException("Command " + id + ": " + len + " bytes written, " + capacity + " expected");
	}

	public void checkFinished() throws IOException {
		if (pos != len)
			throw new IOException("Command " + id + ": " + pos + " bytes read of " + len);
	}

	//----------------------------------------------------------------------------------------------
	private int next() throws IOException {
		if (pos >= len)
			throw new IOException("Command " + id + ": end of data reached at " + pos);
		// Masks to 0..255 so the byte's sign doesn't carry into larger values.
		return data[pos++] & 0xFF;
	}

	public int readByte() throws IOException {
		return next();
	}

	public int readByteSigned() throws IOException {
		// Casting back to byte restores the sign: 0xFF reads as -1.
		return (byte) next();
	}

	public boolean readBoolean() throws IOException {
		return next() != 0;
	}

	public int readWordUnsigned() throws IOException {
		// Java evaluates the left next() first, so the first byte is the low one: bytes 34 12 give
		// 0x1234.
		return next() | (next() << 8);
	}

	public int readWord() throws IOException {
		return (short) readWordUnsigned();
	}

	public long readDWordUnsigned() throws IOException {
		return readDWord() & 0xFFFFFFFFL;
	}

	public long readDWord() throws IOException {
		// Reads the low word first. Bytes 01 00 00 80 give the int 0x80000001, which widens to a
		// negative long, so this read is signed and readDWordUnsigned masks it.
		return readWordUnsigned() | (readWordUnsigned() << 16);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat((int) readDWord());
	}

	public byte[] readBytes(int n) throws IOException {
		byte[] buf = new byte[n];
		read(buf);
		return buf;
	}

	public void read(byte[] buf) throws IOException {
		// Checks the whole length first, so a short payload throws and leaves pos unchanged.
		if (buf.length > getBytesAvailable())
			throw new IOException("Command " + id + ": end of data reached at " + pos);
		System.arraycopy(data, pos, buf, 0, buf.length);
		pos += buf.length;
	}

	public void skipBytes(int n) throws IOException {
		if (n > getBytesAvailable())
			throw new IOException("Command " + id + ": end of data reached at " + pos);
		pos += n;
	}

	public int[] readByte3() throws IOException {
		return readByteArr(3);
	}

	public int[] readWord3() throws IOException {
		return readWordArr(3);
	}

	public int[] readWordUnsigned3() throws IOException {
		int[] arr = new int[3];
		readWordArrUnsigned(arr);
		return arr;
	}

	public int[] readByteArr(int n) throws IOException {
		int[] arr = new int[n];
		readByteArr(arr);
		return arr;
	}

	public void readByteArr(int[] dst) throws IOException {
		for (int i = 0; i < dst.length; i++)
			dst[i] = readByte();
	}

	public int[] readByteSignedArr(int n) throws IOException {
		int[] arr = new int[n];
		for (int i = 0; i < n; i++)
			arr[i] = readByteSigned();
		return arr;
	}

	public int[] readWordArr(int n) throws IOException {
		int[] arr = new int[n];
		readWordArr(arr);
		return arr;
	}

	public void readWordArr(int[] dst) throws IOException {
		for (int i = 0; i < dst.length; i++)
			dst[i] = readWord();
	}

	public void readWordArrUnsigned(int[] dst) throws IOException {
		for (int i = 0; i < dst.length; i++)
			dst[i] = readWordUnsigned();
	}

	//----------------------------------------------------------------------------------------------
	private void put(int v) {
		// Grows by doubling, so a 16-byte array becomes 32 bytes at the 17th byte; with a fixed
		// capacity it throws instead.
		if (len >= data.length) {
			if (capacity > 0)
				throw new IndexOutOfBoundsException("Command " + id + ": capacity " + capacity + " exceeded");
			data = Arrays.copyOf(data, data.length * 2);
		}
		// Keeps only the low 8 bits, so signed and unsigned values are written the same way.
		data[len++] = (byte) v;
	}

	public void writeByte(int v) {
		put(v);
	}

	public void writeByteSigned(int v) {
		put(v);
	}

	public void writeBoolean(boolean v) {
		put(v ? 1 : 0);
	}

	public void writeWord(int v) {
		put(v);
		// Low byte first, matching readWord.
		put(v >> 8);
	}

	public void writeDWord(long v) {
		writeWord((int) v);
		// Low word first; the shift takes bits 16..31 of v.
		writeWord((int) (v >> 16));
	}

	public void writeFloat(float v) {
		writeDWord(Float.floatToIntBits(v));
	}

	public void write(byte[] buf) {
		for (byte b : buf)
			put(b);
	}

	public void writeEmptyArr(int n) {
		for (int i = 0; i < n; i++)
			put(0);
	}

	public void writeByteArr(int[] arr) {
		for (int v : arr)
			put(v);
	}

	public void writeByteSignedArr(int[] arr) {
		writeByteArr(arr);
	}

	public void writeWordArr(int[] arr) {
		for (int v : arr)
			writeWord(v);
	}
}
