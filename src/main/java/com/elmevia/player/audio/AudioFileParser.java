package com.elmevia.player.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * Base for audio parsers; the constructor opens the file and parses its header, so subclasses must
 * not rely on their own field initialisers inside parseHeader, since those run only after super
 * returns.
 */
public abstract class AudioFileParser {

	protected RandomAccessFile file;
	protected long length;
	protected long size;
	protected String info;

	public AudioFileParser(String path, long size){
		this.size = size;
		try {
			// Opened in "rw" mode, so a read-only or missing path throws here and every field
			// stays at its default.
			file = new RandomAccessFile(path, "rw");
			length = file.length();
			parseHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public abstract void parseHeader() throws IOException;
	protected abstract float computeDuration();

	/**
	 * size is the byte count to estimate for, which may be less than the file length, e.g. a
	 * partly written file.
	 */
	public float estimateDuration(long size){
		this.size = size;
		return computeDuration();
	}

	/**
	 * "#.00" keeps two decimals, e.g. 3.14159 becomes 3.14; DecimalFormat uses the default locale,
	 * so a comma separator would make parseFloat fail.
	 */
	protected float roundTwoDecimals(float f){
		DecimalFormat df = new DecimalFormat("#.00");
		return Float.parseFloat(df.format(f));
	}

	public String getInfo(){
		return info;
	}
}
