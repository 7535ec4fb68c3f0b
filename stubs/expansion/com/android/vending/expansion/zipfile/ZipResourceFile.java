/*
 * Stand-in for the APK expansion zip library's ZipResourceFile: reads the central directory of
 * each zip and tells where every entry's data lies. Only what OBBManager calls.
 */
package com.android.vending.expansion.zipfile;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

public class ZipResourceFile {
	/**
	 * This stub keeps only the zip path, data offset and uncompressed length. The library's
	 * ZipEntryRO also holds the entry's name, method, compressed length and CRC.
	 */
	public static final class ZipEntryRO {
		public String mZipFileName;
		/** Offset of the entry's data, past its local header. */
		public long mOffset;
		public long mUncompressedLength;
	}

	private static final int END_SIGNATURE = 0x06054b50;
	private static final int END_LENGTH = 22;
	private static final int CENTRAL_LENGTH = 46;
	private static final int LOCAL_LENGTH = 30;

	private final HashMap<String, ZipEntryRO> entries = new HashMap<>();
	/** Kept open on the first zip while this object lives. */
	private ParcelFileDescriptor descriptor;

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	/** Adds a zip's entries, replacing those of the same name. */
	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
			int tailLength = (int) Math.min(channel.size(), END_LENGTH + 0xFFFF);
			long tailStart = channel.size() - tailLength;
			ByteBuffer tail = read(channel, tailStart, tailLength);
			int end = tailLength - END_LENGTH;
			while (end >= 0 && tail.getInt(end) != END_SIGNATURE) end--;
			if (end < 0) throw new IOException("Not a zip file: " + zipFileName);

			int count = tail.getShort(end + 10) & 0xFFFF;
			ByteBuffer central = read(channel, tail.getInt(end + 16) & 0xFFFFFFFFL, tail.getInt(end + 12));
			for (int i = 0, pos = 0; i < count; i++) {
				int nameLength = central.getShort(pos + 28) & 0xFFFF;
				byte[] name = new byte[nameLength];
				central.position(pos + CENTRAL_LENGTH);
				central.get(name);

				ZipEntryRO entry = new ZipEntryRO();
				entry.mZipFileName = zipFileName;
				entry.mUncompressedLength = central.getInt(pos + 24) & 0xFFFFFFFFL;
				long local = central.getInt(pos + 42) & 0xFFFFFFFFL;
				ByteBuffer header = read(channel, local, LOCAL_LENGTH);
				// The stub does not check the local header's signature, whereas the library checks
				// it and fails on a mismatch.
				entry.mOffset = local + LOCAL_LENGTH + (header.getShort(26) & 0xFFFF) + (header.getShort(28) & 0xFFFF);
				entries.put(new String(name, StandardCharsets.UTF_8), entry);

				pos += CENTRAL_LENGTH + nameLength + (central.getShort(pos + 30) & 0xFFFF) + (central.getShort(pos + 32) & 0xFFFF);
			}
		}
		if (descriptor == null) descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) > 0) { }
		return buffer;
	}

	public ZipEntryRO getEntry(String assetName) {
		return entries.get(assetName);
	}

	public int getFd() {
		return descriptor.getFd();
	}
}
