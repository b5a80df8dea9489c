package us.belrofen.cigarette.get4free;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {
	private MediaRecorder recorder = null;


	public void startRecording() {
		// Makes repeated starts harmless, because the draw loop calls startRecording every frame.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Nothing is kept from the recording. Only the input level is read.
			recorder.setOutputFile("/dev/null");
			try {
				recorder.prepare();
			} catch (IOException e) {

				e.printStackTrace();
			}
			recorder.start();
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	public double getAmplitude() {
		if (recorder != null)
			return (recorder.getMaxAmplitude());
		else
			return 0;

	}

}
