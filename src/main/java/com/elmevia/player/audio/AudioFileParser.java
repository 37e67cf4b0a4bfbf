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
			// Opened for reading only: a missing path throws here, and a file that can't be
			// opened or read leaves the parser closed, with no duration.
			file = new RandomAccessFile(path, "r");
			length = file.length();
			parseHeader();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	/**
	 * Closes the file; the parser gives no duration after it.
	 */
	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}

	public abstract void parseHeader() throws IOException;
	protected abstract float computeDuration();

	/**
	 * size is the byte count to estimate for, which may be less than the file length, e.g. a
	 * partly written file. A parser whose file could not be read, or is closed, gives -1.
	 */
	public float estimateDuration(long size){
		if (file == null) {
			return -1;
		}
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
