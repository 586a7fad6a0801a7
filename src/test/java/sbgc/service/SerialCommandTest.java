/*
 * Checks that SerialCommand writers and readers stay in step. It covers signed and unsigned bytes,
 * words, dwords and arrays, rewinding, errors for reading past the end or leaving bytes unread,
 * and commands of fixed capacity.
 */
package sbgc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class SerialCommandTest {
	@Test
	public void writersAndReadersMirrorEachOther() throws Exception {
		SerialCommand w = new SerialCommand(22);
		w.writeByte(200);
		w.writeByteSigned(-5);
		w.writeBoolean(true);
		w.writeWord(-1234);
		w.writeWord(0xABCD);
		w.writeDWord(-70000L);
		w.writeDWord(0xF0000001L);
		w.writeFloat(1.5f);
		w.writeByteArr(new int[] {1, 2, 3});
		w.writeByteSignedArr(new int[] {-1, -2});
		w.writeWordArr(new int[] {-300, 300, 7});
		w.write(new byte[] {9, 8});
		w.writeEmptyArr(2);

		// A new command over the written payload reads it from the start, in the same order it was
		// written.
		SerialCommand r = new SerialCommand(22, w.getPayload());
		assertEquals(200, r.readByte());
		assertEquals(-5, r.readByteSigned());
		assertTrue(r.readBoolean());
		assertEquals(-1234, r.readWord());
		assertEquals(0xABCD, r.readWordUnsigned());
		assertEquals(-70000L, r.readDWord());
		assertEquals(0xF0000001L, r.readDWordUnsigned());
		assertEquals(1.5f, r.readFloat(), 0);
		assertArrayEquals(new int[] {1, 2, 3}, r.readByte3());
		assertArrayEquals(new int[] {-1, -2}, r.readByteSignedArr(2));
		int[] words = new int[2];
		// readWordArr fills only the two slots of the array, which leaves the third word, 7, for
		// the next read.
		r.readWordArr(words);
		assertArrayEquals(new int[] {-300, 300}, words);
		assertArrayEquals(new int[] {7}, r.readWordArr(1));
		assertArrayEquals(new byte[] {9, 8}, r.readBytes(2));
		// The two bytes left are the ones written by writeEmptyArr(2).
		assertEquals(2, r.getBytesAvailable());
		r.skipBytes(2);
		r.checkFinished();

		r.startReading();
		assertEquals(200, r.readByte());
		// 200 prints as C8 and -5 as FB, the two's-complement byte.
		assertEquals("C8 FB", SerialCommand.dumpBytes(w.data, 2));
	}

	@Test
	public void readingPastTheEndAndUnreadBytesThrow() throws Exception {
		SerialCommand r = new SerialCommand(1, new byte[] {1, 2, 3});
		try {
			r.checkFinished();
			fail("unread bytes");
		} catch (IOException expected) {
		}
		r.readByte();
		try {
			// Only two bytes remain, fewer than readWord3 asks for.
			r.readWord3();
			fail("past the end");
		} catch (IOException expected) {
		}
		try {
			r.skipBytes(5);
			fail("past the end");
		} catch (IOException expected) {
		}
	}

	@Test
	public void fixedCapacityMustBeFilledExactly() throws Exception {
		// A capacity of 3 bytes: one word plus one byte fills it exactly.
		SerialCommand w = new SerialCommand(0, 3);
		w.writeWord(1);
		try {
			w.checkFull();
			fail("not full");
		} catch (IOException expected) {
		}
		w.writeByte(2);
		w.checkFull();
		try {
			// Writing past a full capacity throws IndexOutOfBoundsException, not the IOException
			// that checkFull throws.
			w.writeByte(3);
			fail("over capacity");
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
