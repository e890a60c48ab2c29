import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Lays out a pack as ResourcePack.load reads it: three big-endian ints (total size, index size,
 * entry count), then per entry a big-endian int size, the name and a CR (none after the last, which
 * the format allows), then the data back to back. The stream hands over at most three bytes a read.
 */
final class PackBytes {
	static ResourcePack pack(String[] names, byte[][] contents) {
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < names.length; i++) {
			writeInt(index, contents[i].length);
			byte[] name = names[i].getBytes();
			index.write(name, 0, name.length);
			// There is no CR after the last name. The reader must end that name at the index size.
			if (i < names.length - 1) {
				index.write(13);
			}
			data.write(contents[i], 0, contents[i].length);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The total counts the 12-byte header too. For names a and b with one data byte each, the
		// index is 6 + 5 = 11, so the total is 12 + 11 + 2 = 25.
		writeInt(all, 12 + index.size() + data.size());
		writeInt(all, index.size());
		writeInt(all, names.length);
		all.write(index.toByteArray(), 0, index.size());
		all.write(data.toByteArray(), 0, data.size());
		// No such resource: the constructor leaves an empty pack, which load then fills.
		ResourcePack p = new ResourcePack("/no such pack");
		p.load(new ByteArrayInputStream(all.toByteArray()) {
			public int read(byte[] b, int off, int len) {
				// At most three bytes a read, so load must loop over short reads, even inside one
				// int.
				return super.read(b, off, Math.min(len, 3));
			}
		});
		return p;
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		// write keeps only the low 8 bits, so no masking is needed.
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
