/*
 * Records the microphone to /dev/null only to sample its peak level. startRecording does nothing
 * while a recorder exists, stopRecording releases it, and getAmplitude reads 0 without one.
 */
package us.belrofen.cigarette.get4free;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {
	private MediaRecorder recorder = null;


	public void startRecording() {
		if (recorder == null) {
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile("/dev/null");
				recorder.prepare();
				recorder.start();
			} catch (IOException | RuntimeException e) {
				// A busy or forbidden microphone gives no recorder, so the level reads 0 and the
				// next call tries again.
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude returns the peak since its previous call, so each frame reads that
		// frame's maximum.
		if (recorder != null)
			return (recorder.getMaxAmplitude());
		else
			return 0;

	}

}
