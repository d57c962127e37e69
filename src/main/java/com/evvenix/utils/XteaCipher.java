package com.evvenix.utils;

public class XteaCipher {

	private static final int ROUNDS = 32;

	/**
	 * Adding DELTA 32 times to zero wraps to this value, so decipher starts where encipher ended
	 * and subtracts back to zero.
	 */
	private static final int DELTA = 0x9E3779B9;

	private static final int SUM_INIT = 0xc6ef3720;

	private int[] key = new int[4];

	public XteaCipher(byte[] key) {
		if (key == null) {
			throw new RuntimeException("Invalid key: Key was null");
		} else if (key.length < 16) {
			throw new RuntimeException("Invalid key: Length was less than 16 bytes");
		}

		int i;
		int off;

		// Each key word is read little-endian: bytes 01 02 03 04 give 0x04030201. Bytes after the
		// first 16 are ignored.
		for (i = 0, off = 0; i < 4; ++i) {
			this.key[i] = (key[off++] & 0xFF) | ((key[off++] & 0xFF) << 8) | ((key[off++] & 0xFF) << 16)
					| ((key[off++] & 0xFF) << 24);
		}
	}

	public XteaCipher(int[] key) {
		this.key = key;
	}

	public byte[] encrypt(byte[] data) {

		/* Pack the data into big-endian integers, after a leading length word */
		int[] integerData = new int[2 * (data.length / 8 + (data.length % 8 == 0 ? 0 : 1)) + 1];

		// The length word is never enciphered, so decrypt can trim the padding by it.
		integerData[0] = data.length;
		if (data.length > 0) {
			packBytes(data, integerData, 1);
		}

		/* Encrypt the data with these integers */
		encipher(integerData);

		/* Unpack to a byte array */
		return unpackBytes(integerData, 0, integerData.length * 4);

	}

	public byte[] encrypt(String data) {
		return encrypt(data.getBytes());
	}

	public byte[] decrypt(byte[] data) {

		assert data.length % 4 == 0;
		// A valid ciphertext is an odd word count: the length word plus pairs.
		assert (data.length / 4) % 2 == 1;

		/* Decode the data as big-endian integers */
		int[] integerData = new int[data.length / 4];
		packBytes(data, integerData, 0);

		/* Decrypt the data as integers */
		decipher(integerData);

		/* Return unpacked data */
		return unpackBytes(integerData, 1, integerData[0]);

	}

	public String decryptToString(byte[] data) {
		return new String(decrypt(data));
	}

	/**
	 * Encrypts the words in place, in blocks of 2 contiguous words, starting at
	 * index 1. The first word holds the byte size of the original data and is
	 * not encrypted.
	 * 
	 * @param data
	 *            Contiguous Integer Words
	 */
	void encipher(int[] data) {

		assert data.length % 2 == 1;

		// Starts at 1 to skip the length word; an even word count would read past the end at i +
		// 1.
		for (int i = 1; i < data.length; i += 2) {

			int v0 = data[i], v1 = data[i + 1], sum = 0;

			for (int rounds = 0; rounds < ROUNDS; ++rounds) {
				sum += DELTA;
				v0 += (((v1 << 4) + key[0]) ^ v1) + ((v1 >>> 5) ^ sum) + key[1];
				v1 += (((v0 << 4) + key[2]) ^ v0) + ((v0 >>> 5) ^ sum) + key[3];
			}

			data[i] = v0;
			data[i + 1] = v1;

		}

	}

	/**
	 * Reverses {@link #encipher(int[])}: the words from index 1 on are
	 * decrypted in pairs, the first word, which holds the original data size,
	 * is left as it is.
	 * 
	 * @param data
	 *            The data to decrypt
	 */
	void decipher(int[] data) {

		assert data.length % 2 == 1;

		for (int i = 1; i < data.length; i += 2) {

			int v0 = data[i], v1 = data[i + 1], sum = SUM_INIT;
			for (int rounds = 0; rounds < ROUNDS; ++rounds) {
				v1 -= (((v0 << 4) + key[2]) ^ v0) + ((v0 >>> 5) ^ sum) + key[3];
				v0 -= (((v1 << 4) + key[0]) ^ v1) + ((v1 >>> 5) ^ sum) + key[1];
				sum -= DELTA;
			}

			data[i] = v0;
			data[i + 1] = v1;

		}

	}

	void packBytes(byte[] source, int[] dest, int offset) {

		assert ((source.length / 4) + offset <= dest.length);

		dest[offset] = 0x00000000;

		// Bytes fill each word from the top down (big-endian); a partial last word keeps zeros in
		// its low bytes.
		for (int i = 0, j = 24; i < source.length; ++i) {

			dest[offset] |= ((source[i] & 0xFF) << j);

			if (j == 0) {
				// The bound check stops a write past the array when the source ends exactly on the
				// last word.
				if (++offset < dest.length) {
					dest[offset] = 0x00000000;
				}
				j = 24;
			} else {
				j -= 8;
			}

		}
	}

	byte[] unpackBytes(int[] source, int offset, int size) {

		assert (size <= ((source.length - offset) * 4));

		byte[] dest = new byte[size];

		for (int i = 0, j = 0; i < size; ++i) {

			// Mirrors packBytes: byte j of a word is its bits 24 - 8j down.
			dest[i] = (byte) ((source[offset] >> (24 - (j) * 8)) & 0xFF);

			if (++j == 4) {
				offset++;
				j = 0;
			}

		}

		return dest;

	}

}
