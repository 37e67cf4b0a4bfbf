/*
 * Reads a RIFF/WAVE header to estimate playing time in seconds. It takes the byte rate from the
 * fmt chunk, searches for the data chunk just after it, and takes that chunk's length. Bytes
 * outside the data chunk are treated as header and are not counted toward the duration.
 */
package com.elmevia.player.audio;

import java.io.IOException;

public class WavParser extends AudioFileParser {

	public static final String riffId="RIFF";
	private long dataSize;
	private int byteRate;

	public WavParser(String path, long size) {
		super(path, size);
	}

	@Override
	public void parseHeader() throws IOException{
		byte[] b = new byte[4];

		file.read(b, 0, 4);
		String chunkID = new String(b);
		System.out.println("chunkID："+chunkID);

		if (riffId.equals(chunkID)){
			file.seek(12);
		} else{
			return;
		}
		file.read(b, 0, 4);
		String subChunk1ID = new String(b, 0, 3);
		System.out.println("subChunk1ID："+subChunk1ID);

		if ("fmt".equals(subChunk1ID)){
			file.read(b, 0, 4);
			long subChunk1Size = littleEndian(b);
			System.out.println("subChunk1Size："+subChunk1Size);

			file.skipBytes(8);
			file.read(b, 0, 4);
			byteRate = (int) littleEndian(b);
			System.out.println("byteRate："+byteRate);

			String subChunk2ID="";
			int padding = 0;
			while (padding<1024){
				// 20 + subChunk1Size is the offset just past the fmt chunk. Each pass then moves
				// one byte further, for up to 1024 tries.
				file.seek(20+subChunk1Size+padding); //skip past the fmt chunk
				file.read(b, 0, 4);
				subChunk2ID = new String(b);
				System.out.println("subChunk2ID："+subChunk2ID);
				padding++;
				if ("data".equals(subChunk2ID)){
					break;
				}
			}

			if ("data".equals(subChunk2ID)){
				file.read(b, 0, 4);
				dataSize = littleEndian(b);
				System.out.println("subChunk2Size："+dataSize);
			}else{
				dataSize=0;
			}
		}
	}

	private static long littleEndian(byte[] b) {
		return (b[0]&0xffL) | (b[1]&0xffL)<<8 | (b[2]&0xffL)<<16 | (b[3]&0xffL)<<24;
	}

	@Override
	protected float computeDuration() {
		// Example: length 1,000,044 and dataSize 1,000,000 leave 44 header bytes, so size 500,044
		// at byteRate 176400 gives 500,000 / 176400 ≈ 2.83 s.
		return (this.size-(length-dataSize))*1.0f/byteRate;
	}
}
