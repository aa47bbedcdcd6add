package com.ralbelia.mp3codec;

public class MP3Encoder {
	
	static {
		// Loads the native mp3lame library once, when the class is first used; if it is missing,
		// the class fails with UnsatisfiedLinkError.
		System.loadLibrary("mp3lame");
	}

	/**
	 * 初始化编码器
	 * 
	 * @param channels
	 *            声道数
	 * @param sampleRate
	 *            采样率
	 * @param bitRate
	 *            输出音频文件的比特率
	 * @param mode
	 *            输出音频文件的声道模式
	 * @param quality
	 *            MP3音频质量
	 */
	public void initEncoder(int channels, int sampleRate, int bitRate, int mode, int quality) {
		// Forwards to native code, which holds the encoder state; destroyEncoder is the only shown
		// way to release it.
		initNativeEncoder(channels, sampleRate, bitRate, mode, quality);
	}

	/**
	 * 编码pcm为mp3
	 * 
	 * @param pcmPath
	 *            需要转码的文件的路径
	 * @param mp3Path
	 *            编码MP3文件的存放路径
	 * @return 原生编码结果
	 */
	public int encodeFile(String pcmPath, String mp3Path) {
		return encodeNativeFile(pcmPath, mp3Path);
	}

	/**
	 * 销毁编码器
	 * */
	public void destroyEncoder(){
		destroyNativeEncoder();
	}

	private native void initNativeEncoder(int channels, int sampleRate, int bitRate, int mode, int quality);

	private native int encodeNativeFile(String pcmPath, String mp3Path);

	private native void destroyNativeEncoder();

}
