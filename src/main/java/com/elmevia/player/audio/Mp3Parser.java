/*
 * Estimates MP3 playing time. parseHeader skips a leading ID3v2 tag, finds the first frame header,
 * decodes its version, layer, bitrate, sample rate and channel mode into fields, and reads the
 * four bytes after the side information as a tag. computeDuration then either counts frames when
 * that tag reads Xing or VBRI, or divides the bytes after the ID3 tag by the first frame's
 * bitrate. Every later step reads the fields that readFirstFrame fills, so it must run first; the
 * base constructor runs it through parseHeader.
 */
package com.elmevia.player.audio;

import java.io.IOException;

public class Mp3Parser extends AudioFileParser {
	/**
	 * Offset of the first frame header, or -1 when none was found; countFrames moves it on to the
	 * last frame it reached.
	 */
	private long firstFrameOffset;
	private long id3Size;
	private float mpegVersion;
	private int layer;
	private int samplesPerFrame;
	private int channelMode;
	private int sideInfoSize;
	private int frameSize;
	private int padding;
	private int sampleRate;
	private int bitrate;
	private String xingTag;
	private long frameCount;

	public Mp3Parser(String path, long size) {
		super(path, size);
	}

	/**
	 * Walks from header to header, frameSize bytes apart, while a whole 4-byte header still fits
	 * within size, and stops at the first position that lacks the sync pattern. Bitrate and
	 * padding are read again for each frame, so varying frame sizes are followed, while version,
	 * layer and sample rate stay those of the first frame. An IOException ends the walk but keeps
	 * the count reached, and a later call continues from the stored offset and count.
	 */
	private void countFrames() {
		try {
			while (firstFrameOffset + frameSize + 4 <= size ) {
				long nextOffset = firstFrameOffset + frameSize;
				byte[] b = new byte[4];
				file.seek(nextOffset);
				file.read(b);

				// check sync
				if ((b[0] & 0x000000ff) == 0x000000ff && (((b[1] & 0x000000ff) & 0xE0) == 0xE0) ) {

					frameCount++;
					bitrate = parseBitrate(mpegVersion, layer, b[2]);
					int framePadding = (b[2] >>> 1) &1;
					frameSize = calcFrameSize(mpegVersion, layer, sampleRate, bitrate, framePadding);
					firstFrameOffset = nextOffset;

				}else break;
			}
		} catch (IOException fnf) {
			fnf.printStackTrace();
		}
		System.out.println("frameCount="+frameCount);
	}

	public void readFirstFrame() throws IOException{
		skipId3Tag();

		// findFirstFrame starts at id3Size, so skipId3Tag must run first; when no frame is found,
		// the other fields stay unset.
		firstFrameOffset = findFirstFrame();
		if (firstFrameOffset<0){
			return;
		}

		byte[] b = new byte[4];
		file.seek(firstFrameOffset);
		file.read(b);

		// Versions:
		// 0 -> MPEG 2.5
		// 1 -> reserved
		// 2 -> MPEG 2
		// 3 -> MPEG 1
		mpegVersion = parseMpegVersion(b[1]);

		// Layers:
		// 0 -> not defined
		// 1 -> layer III
		// 2 -> layer II
		// 3 -> layer I
		layer = parseLayer(b[1]);

		bitrate = parseBitrate(mpegVersion, layer, b[2]);

		// Sampling rates from 32000Hz to 48000Hz
		// 0 -> 44100Hz
		// 1 -> 48000Hz
		// 2 -> 32000Hz
		sampleRate = parseSampleRate(b[2], mpegVersion);

		// 1 -> padding present
		// 0 -> not present
		padding = (b[2] >>> 1) & 1;
		
		// 0 -> stereo
		// 1 -> joint stereo
		// 2 -> two channels
		// 3 -> mono
		channelMode = ((b[3] & 0x000000ff) >>> 6 );
		sideInfoSize = parseSideInfoSize(channelMode, mpegVersion);
		samplesPerFrame = parseSamplesPerFrame(mpegVersion, layer);
		frameSize = calcFrameSize(mpegVersion, layer, sampleRate, bitrate, padding);

		// The read above left the pointer just past the 4-byte header, so skipping the side
		// information reaches the position that is compared with Xing or VBRI.
		file.skipBytes(sideInfoSize);

		byte[] bb = new byte[4];
		file.read(bb);
		xingTag = new String(bb);
		frameCount ++;

		if (xingTag != null && xingTag.equals("Xing")){
			// Xing header contents are not parsed
		}
	}

	/**
	 * Tries every byte offset from id3Size up to size. A sync is a first byte of all ones and the
	 * top three bits of the second byte set; a bitrate index of all ones is rejected, since
	 * parseBitrate maps it to -1.
	 */
	private long findFirstFrame() throws IOException{
		for (long i=id3Size; i<size; i++){
			byte[] b = new byte[4];
			file.seek(i);
			file.read(b);
			if ((b[0] & 0x000000ff) == 0x000000ff && ((b[1] & 0x000000ff & 0xE0) == 0xE0)) {
				if ((b[2] & 0x000000ff & 0xF0)!=0xF0) return i;
			}
		}
		return -1;
	}

	/**
	 * Relies on the file pointer being at 0, as it is just after opening. The size is four 7-bit
	 * groups from bytes 6 to 9, plus the 10-byte header: bytes 0, 0, 2, 1 give (2 << 7 | 1) + 10 =
	 * 267.
	 */
	private void skipId3Tag() throws IOException{
		byte[] b = new byte[10];
		file.read(b);
		String id3 = new String(b, 0, 3);

		id3Size = 0;
		if ("ID3".equals(id3)){
			id3Size  = (b[6] & 0x0000007F) <<  21;
			id3Size |= (b[7] & 0x0000007F) <<  14;
			id3Size |= (b[8] & 0x0000007F) <<  7;
			id3Size = (id3Size | (b[9] & 0x0000007F)) + 10;
		}
	}

	private int calcFrameSize(float mpegVersion, int layer,int samplingRate,
			int bitrate, int paddingBit) {
		int[][] samples = {
				{12, 144, 144},
				{12, 144, 72}
		};

		int v = (mpegVersion == 2.0f || mpegVersion == 2.5) ? 1 : 0;
		int l = layer - 1;

		// scale up to bytes
		int mul = (l == 0) ? 4 : 1;

		// convert samples units to bytes
		float unitsInBytes = (float)samples[v][l] * (float)bitrate * 1000.0f;

		float pad = (paddingBit == 1) ? 1.0f : 0.0f;

		return (int) (((unitsInBytes / (float)samplingRate) + pad) * mul);
	}

	private int parseSamplesPerFrame(float mpegVersion, int layer){
		int[][] samples = {
				{384, 384, 384},	//Layer I
				{1152, 1152, 1152},	//Layer II
				{1152, 576, 576}	//Layer III
		};

		if (mpegVersion == 1.0f) 	return samples[layer - 1][0];
		if (mpegVersion == 2.0f) 	return samples[layer - 1][1];
		if (mpegVersion == 2.5) 	return samples[layer - 1][2];

		// undefined
		return -1;
	}

	/**
	 * Returns 32 or 17 bytes for multi-channel and 17 or 9 for mono (MPEG 1, then MPEG 2 and 2.5).
	 */
	private int parseSideInfoSize(int channelMode, float mpegVersion){
		int[][] samples = {
				{32, 17},	//Stereo, Joint stereo, Dual channel
				{17, 9}	//Single channel
		};

		switch (channelMode) {
			case 0:
			case 1:
			case 2:
				if (mpegVersion == 1.0f) return samples[0][0];
				if (mpegVersion == 2.0f || mpegVersion == 2.5) return samples[0][1];
				// undefined
				return -1;
			case 3:
				if (mpegVersion == 1.0f) return samples[1][0];
				if (mpegVersion == 2.0f || mpegVersion == 2.5) return samples[1][1];
				// undefined
				return -1;
		}

		return 0;
	}

	private int parseSampleRate(byte b, float mpegVersion) {
		int[][] samples = {
				{44100, 22050, 11025},
				{48000, 24000, 12000},
				{32000, 16000, 8000},
				{-1, -1, -1}  // -1 = undefined
		};

		int index = (b >>> 2) & 3;

		if (mpegVersion == 1.0f) return samples[index][0];
		if (mpegVersion == 2.0f) return samples[index][1];
		if (mpegVersion == 2.5) return samples[index][2];

		// undefined
		return -1;
	}

	private int parseBitrate(float mpegVersion, int layer, byte headerByte) {
		int[][][] samples = {
				{
					{-2, -2, -2},
					{-2,-2},  // -2 = free bit rate
				},
				{
						{32, 32, 32},
						{32, 8},
				},
				{
						{64, 48, 40},
						{48, 16},
				},
				{
						{96, 56, 48},
						{56, 24},
				},
				{
						{128, 64, 56},
						{64, 32},
				},
				{
						{160, 80, 64},
						{80, 40},
				},
				{
						{192, 96, 80},
						{96, 48},
				},
				{
						{224, 112, 96},
						{112, 56},
				},
				{
						{256, 128, 112},
						{128, 64},
				},
				{
						{288, 160, 128},
						{144, 80},
				},
				{
						{320, 192, 160},
						{160, 96},
				},
				{
						{352, 224, 192},
						{176, 112},
				},
				{
						{384, 256, 224},
						{192, 128},
				},
				{
						{416, 320, 256},
						{224, 144},
				},
				{
						{448, 384, 320},
						{256, 160},
				},
				{
						{-1, -1, -1},
						{-1, -1},   // -1 = bad
				},
		};

		int index = (headerByte >>> 4) & 0xf;

		int vindex=0;
		int lindex=0;

		if (mpegVersion == 2.0f ||  mpegVersion == 2.5) {
			// MPEG 2 and 2.5
			vindex = 1;
			if (layer == 2 || layer == 3) {
				lindex = 1;
			}
		} else {
			// MPEG 1
			if (mpegVersion != 1.0f) {
				return -1;
			}
			lindex = layer - 1;
		}

		return samples[index][vindex][lindex];
	}

	private float parseMpegVersion(byte headerByte) {
		switch ((headerByte >>> 3) & 3) {
			case 0:
				return 2.5f;
			case 1:
				return -1.0f;
			case 2:
				return 2.0f;
			case 3:
				return 1.0f;
		}
		return 0.0f;
	}

	private int parseLayer(byte headerByte) {
		switch ((headerByte >>> 1) & 3) {
			case 0:
				return -1;
			case 1:
				return 3;
			case 2:
				return 2;
			case 3:
				return 1;
		}
		return 0;
	}

	@Override
	public void parseHeader() throws IOException {
		readFirstFrame();
	}

	@Override
	protected float computeDuration() {
		if (firstFrameOffset<0){
			return -1;
		}
		int totalDuration;
		// With the tag, 1000 frames * 1152 / 44.1 = 26122 ms. Without it, (1,000,000 - 0) * 8 /
		// 128 = 62500 ms.
		if ("xing".equals(xingTag.toLowerCase()) || "vbri".equals(xingTag.toLowerCase())){
			countFrames();
			System.out.println("frameCount="+frameCount);
			totalDuration = (int) ((float)this.frameCount*(float)samplesPerFrame/((float)sampleRate/1000.0f));
		}else{
			totalDuration = (int) ((this.size-id3Size)*8/bitrate); //milliseconds
		}

		return totalDuration;
	}
	/**
	 * readFirstFrame counts the frame it finds, so from then on the frame formula is used and
	 * byteOffset is ignored.
	 */
	public float durationAt(long byteOffset){
		int totalDuration;
		if (this.frameCount>0){
			System.out.println("frameCount="+frameCount);
			totalDuration = (int) ((float)this.frameCount*(float)samplesPerFrame/((float)sampleRate/1000.0f));
		}else{
			totalDuration = (int) ((byteOffset-id3Size)*8/bitrate); //milliseconds
		}

		return totalDuration;
	}
}
