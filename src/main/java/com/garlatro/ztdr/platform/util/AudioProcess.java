package com.garlatro.ztdr.platform.util;

import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音：把 AudioRecord 的 16 位单声道 PCM 写入原始文件，结束后转成 MP3
 */
public class AudioProcess {

	public int frequence = 8000;
	private String audioName;
	private String mp3Name;
	private volatile boolean isRecording = false;
	private Thread recordThread;
	private AudioRecord audioRecord;

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public void setMP3Name(String mp3Name) {
		this.mp3Name = mp3Name;
	}

	/**
	 * 开始录音，在独立线程中写原始文件，直到 stop()
	 */
	public void start(AudioRecord record, final int bufferSize) {
		audioRecord = record;
		isRecording = true;
		audioRecord.startRecording();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				OutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(audioName));
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, bufferSize);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
		recordThread.start();
	}

	/**
	 * 停止录音，等写文件的线程结束
	 */
	public void stop() {
		isRecording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	/**
	 * 把原始 PCM 文件编码为 MP3 文件
	 */
	public void writeMP3() throws IOException {
		AudioFormat format = new AudioFormat(frequence, 16, 1, true, false);
		LameEncoder encoder = new LameEncoder(format, 32,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		InputStream in = new FileInputStream(audioName);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Name));
		try {
			int read;
			while ((read = in.read(pcm)) > 0) {
				int len = encoder.encodeBuffer(pcm, 0, read, mp3);
				out.write(mp3, 0, len);
			}
			int len = encoder.encodeFinish(mp3);
			out.write(mp3, 0, len);
		} finally {
			encoder.close();
			in.close();
			out.close();
		}
	}
}
