/*
 * Loads a packed resource file into memory and serves its entries by name as images, text or raw
 * bytes. The constructor reads the whole pack through load. load reads a 12-byte header, turns the
 * index area into per-entry names, sizes and running offsets, and keeps the data area in one
 * array. Lookups go through indexOf and slice that array, and getEntryBytes also unpacks entries
 * that begin with the SIG_A header using an LZSS-style ring-window decoder. After release the
 * tables are gone and lookups cannot run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
	// 格式: [全包大小] [索引区大小] [条目数] [索引区] [数据区]
	// 索引区: {(4B)尺寸+(变长)名称[+'\r'(ASCⅡ值13)]}+
	// 尺寸=本条目在数据区的字节数;偏移由各条目尺寸依次累加得出,第一个条目为0.
	// 名称=本条目资源的名称.

	/** 是否在读取资源完毕以备调用 */
	public boolean loaded;

	private byte[][] entryNames; // {文件名...}
	public int[] entryOffsets; // {偏移...}
	private short[] entrySizes; // {尺寸...}

	public byte[] data; // 文件存放于此
	public static final byte[] SIG_A = { 10, 11, 12, 33 };
	public static final byte[] SIG_B = { 10, 11, 12, 46 };

	private int totalSize; // 包文件总大小
	private int indexSize; // 索引大小
	private int entryCount; // 索引条目数

	/**
	 * 构建数据包
	 */
	public ResourcePack(String resName) {
		try {
			// Any exception from opening, parsing or closing ends in this catch; a null stream
			// only prints in load and then fails on close here.
			InputStream is = GameCanvas.loadResource("o".getClass(), resName);
			load(is);
			is.close();
			is = null;
		} catch (Exception e) {
			System.out.println("new a pack");
		}
	}

	/**
	 * 读取资源,制作资源表和数据表
	 */
	public void load(InputStream is) {
		if (is == null) {
			System.out.println("packFile=null");
			return;
		}

		// Only IOException is caught here; runtime exceptions from parseIndex or a negative array
		// size pass up to the constructor's catch.
		try {
			DataInputStream in = new DataInputStream(is);
			byte[] _4Bytes = new byte[4];

			// 包大小
			in.readFully(_4Bytes);
			totalSize = GameCanvas.readBigEndianInt(_4Bytes);
			// 索引大小
			in.readFully(_4Bytes);
			indexSize = GameCanvas.readBigEndianInt(_4Bytes);
			// 条目数
			in.readFully(_4Bytes);
			entryCount = GameCanvas.readBigEndianInt(_4Bytes);
			_4Bytes = null;

			// 制作索引区
			byte[] indexBytes = new byte[indexSize];
			in.readFully(indexBytes);
			parseIndex(indexBytes);
			indexBytes = null;

			// 数据区
			data = new byte[totalSize - indexSize - 12];
			in.readFully(data);
			loaded = true;
		} catch (java.io.IOException e) {
			loaded = false;
		}
	}

	public void release() {
		entryNames = null;
		entrySizes = null;
		entryOffsets = null;
		data = null;
		System.gc();
	}

	public Image getImage(String fileName) {
		Image img = null;
		int index = indexOf(fileName);
		if (index == -1) {
			return null;
		}
		// A decode failure is printed and the method returns null, the same as for a name not in
		// the index.
		try {
			img = Image.createImage(data, entryOffsets[index],
					entrySizes[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	public String getText(String fileName) {
		int index = indexOf(fileName);
		if (index == -1) {
			return null;
		}
		return decodeUtf8(data, entryOffsets[index], entrySizes[index]);
	}

	/**
	 * 返回经过解码的字节组数据
	 */
	public byte[] getEntryBytes(String fileName) {
		int index = indexOf(fileName);

		// The entry is copied out, so the returned array is separate from data whether or not it
		// gets decoded.
		byte[] file = new byte[entrySizes[index]];
		System.arraycopy(/* src= */data, /* srcPos= */entryOffsets[index],
				/* dest= */file, /* destPos= */0, /* len= */file.length);

		boolean uncompressed = false;
		ByteArrayInputStream bais = new ByteArrayInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 自动增长
		try {
			byte[] head = new byte[4];
			bais.read(head);

			// Any mismatch in bytes 0..3 against SIG_A sets uncompressed. Only an exact SIG_A header
			// leads to decompress being called.
			for (int i = 2; i >= 0; i--) {
				if (head[i] == SIG_A[i]) {
					continue;
				} else {
					uncompressed = true;
				}
			}
			if (!uncompressed) {
				if (head[3] != SIG_A[3]) {
					if (head[3] == SIG_B[3]) {
						uncompressed = true;
					} else {
						uncompressed = true;
					}
				}
			}

			// Decoding reads the stream just past the 4-byte header; if it throws, the empty catch
			// leaves file as the raw copy with its header.
			if (!uncompressed) {
				decompress(bais, baos, 0, 1);
				file = baos.toByteArray();
			}
		} catch (Exception e) {
		}
		return file;
	}

	public final int decompress(ByteArrayInputStream phyRead,
			ByteArrayOutputStream phyWrite, int count, int v_fff) {
		final int N_WINDOW_SIZE = 4096;
		final int MAX_MATCH = 18;// 17+1
		final int THRESHOLD = 2;
		byte[] window;

		// 主动字节缓冲
		window = new byte[N_WINDOW_SIZE + MAX_MATCH - 1];

		int step = 0;
		int flag = 0;
		// Writes start 18 bytes before the end of the 4096-byte ring, and every index is masked
		// with 4095, so the 17 extra slots are never reached.
		int windowPos = N_WINDOW_SIZE - MAX_MATCH;
		int copied = 0;

		int offset = 0;
		int len = 0;
		int total = 0; // 非负整数

		for (;;) {
			if (step == 2) {
				if (copied <= len) {
					// Because + binds tighter than &, this reads window[(offset + copied) & 4095];
					// copied runs 0..len, so a match copies len + 1 bytes, from 3 to 18.
					byte b = window[offset + copied
							& (N_WINDOW_SIZE - 1)];
					window[windowPos++] = b;
					// 写入输出流,一次写入一个字节
					phyWrite.write(b);
					windowPos &= (N_WINDOW_SIZE - 1);
					copied++;
					count++;
					total++;
					continue;
				}
			}
			// Each flag byte is ORed with 0xFF00, so after eight shifts bit 8 clears and a new
			// flag byte is read; each flag byte governs eight items, lowest bit first.
			if (((flag >>>= 1) & 256) == 0) {
				int c;
				if ((c = phyRead.read()) == -1) {
					break;
				}
				flag = c | 65280;
			}
			// A set bit means a literal byte, which goes to both the output and the window.
			if ((flag & 1) == 1) {
				final int c;
				if ((c = phyRead.read()) == -1) {
					break;
				}
				window[windowPos++] = (byte) c;
				windowPos &= (N_WINDOW_SIZE - 1);
				phyWrite.write(c);
				count++;
				total++;
				step = 1;
			} else {
				final int c1;
				int c2;
				if ((c1 = phyRead.read()) == -1) {
					break;
				}
				if ((c2 = phyRead.read()) == -1) {
					break;
				}
				// The 12-bit offset is c1 with c2's high nibble as bits 8..11, and the length is
				// c2's low nibble plus 2; for example, c1 0x34 and c2 0x25 give offset 0x234 and
				// len 7, which copies 8 bytes.
				offset = (c1 | (c2 & 240) << 4);
				len = (c2 & 15) + THRESHOLD;
				copied = 0;
				step = 2;
			}
		}

		// Returns the number of bytes written, or -1 when the stream yielded none.
		if (total == 0) {
			return -1;
		} else {
			return total;
		}
	}

	public int indexOf(String filename) {
		filename = filename.trim();// 过滤两端空格后的字符串
		byte[] nameBytes = filename.getBytes(); // 按默认编码转为字节
		// The loop reads entryOffsets, which is null before parseIndex and after release, so a
		// loaded pack is required.
		for (int i = 0; i < entryOffsets.length; i++) {
			if (matchesName(i, nameBytes)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 第i位的条目的名称与nameBytes(略去首字节)相同时返回true
	 */
	private boolean matchesName(final int i, final byte[] nameBytes) {
		// nameBytes 比条目名称多出首字节
		if (nameBytes.length - 1 != entryNames[i].length) {
			return false;
		}

		// 条目i的名称与字节组的值依次比较
		for (int c = 1; c < nameBytes.length; c++) {
			if (nameBytes[c] != entryNames[i][c - 1]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 制作索引列表
	 */
	private void parseIndex(byte[] indexBytes) {
		entryNames = new byte[entryCount][]; // 名称=文件名
		entryOffsets = new int[entryCount]; // 偏移=数据区起始位置
		entrySizes = new short[entryCount]; // 尺寸=可用范围0-32767
		int entryIndex = 0;
		int entryStart = 0;
		int nextOffset = 0;

		for (int i = 0; i < indexBytes.length; i++) {
			// 到达一个条目结束处
			if (indexBytes[i] == 13 || i == indexBytes.length - 1) {
				// An unterminated last entry ends after its final byte.
				int end = indexBytes[i] == 13 ? i : i + 1;
				// A 13 inside the 4 size bytes fails this test and leaves entryStart unchanged, so
				// the entry is not split there.
				if (end - entryStart - 4 > 0) { // 条目的最小长度是5
					// The size is built big-endian and cast to short, keeping the low 16 bits. For
					// example, bytes 0,0,0,5,'a','b',13 give size 5 and name ab, and the next
					// entry starts at byte 7. Offsets are running sums, so sizes 5 and then 9 give
					// offsets 0 and 5.
					entrySizes[entryIndex] = (short) ((indexBytes[entryStart + 0] << 24)
							| (indexBytes[entryStart + 1] << 16) | (indexBytes[entryStart + 2] << 8) | ((indexBytes[entryStart + 3]) & 0xff));
					entryOffsets[entryIndex] = nextOffset;
					nextOffset += entrySizes[entryIndex];

					int length = end - entryStart - 4;
					entryNames[entryIndex] = new byte[length];

					for (int j = 0; j < length; j++) {
						entryNames[entryIndex][j] = indexBytes[entryStart + 4 + j];
					}

					// 保存下一个条目的起始位置(索引计数器)
					entryStart = i + 1;
					// 开始记录下一个条目
					entryIndex++;
				}
			}
		}

	}

	/**
	 * 将utf-8编码的字节组转换为字符串
	 * 
	 * @param bytes
	 *            - 包数据
	 * @param offset
	 *            - 该文件/条目在包的起始位置
	 * @param size
	 *            - 文件/条目大小
	 * @return 字符串形式的文件/条目内容
	 */
	public static String decodeUtf8(byte[] bytes, int offset, int size) {
		// Each input byte yields at most one char, so size * 2 leaves ample room.
		char[] charBuffer = new char[size * 2];
		int index = 0;
		int ci = 0;
		while (index < size) {
			try {
				final int ch;
				/* 判断是否为单字节 */
				if ((bytes[index + offset] & 0x80) == 0) {
					ch = bytes[index + offset];
					index++;
				}
				/* 判断是否为三字节 */
				else if ((bytes[index + offset] & 0x20) != 0) {
					// A lead byte with 0x20 set is read as three bytes; for example, E4 B8 AD
					// gives (4 << 12) + (0x38 << 6) + 0x2D = 0x4E2D.
					ch = ((bytes[index + offset] & 0x0f) << 12)
							+ ((bytes[index + 1 + offset] & 0x3f) << 6)
							+ ((bytes[index + 2 + offset] & 0x3f) << 0);
					index += 3;
				}
				/* 两字节 */
				else {
					// Otherwise two bytes are read; for example, C3 A9 gives (3 << 6) + 0x29 =
					// 0xE9.
					ch = ((bytes[index + offset] & 0x1f) << 6)
							+ ((bytes[index + 1 + offset] & 0x3f) << 0);
					index += 2;
				}
				charBuffer[ci++] = (char) ch;
			} catch (Exception e) {
			}
		}
		// The char decoded at position 0 is left out of the returned string.
		return new String(charBuffer, 1, ci - 1);
	}
}
