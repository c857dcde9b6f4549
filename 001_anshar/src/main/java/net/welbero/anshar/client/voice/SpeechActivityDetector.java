/*
 * Classifies 48 kHz chunks as speech when either detector fires: RNNoise's highest frame
 * probability reaches 0.32, or RMS and peak clear a gate tied to a running noise-floor estimate.
 * The floor updates only on chunks judged not to be speech. If RNNoise throws, the detector
 * releases it and keeps using the energy gate alone.
 */
package net.welbero.anshar.client.voice;

import de.maxhenkel.voicechat.natives.Denoiser;
import de.maxhenkel.voicechat.natives.RNNoiseManager;

import net.welbero.anshar.Anshar;

/**
 * Voice activity detection for 48 kHz audio: RNNoise speech probability combined with an adaptive
 * energy gate that tracks the noise floor. Only the energy gate is used when native RNNoise is unavailable.
 */
final class SpeechActivityDetector implements AutoCloseable {
    private static final float RNNOISE_SPEECH_THRESHOLD = 0.32F;
    private static final double MINIMUM_RMS_THRESHOLD = 180.0D;
    private static final double NOISE_MULTIPLIER = 2.0D;
    private static final int MINIMUM_PEAK = 450;

    private Denoiser denoiser;
    private short[] rnnoiseFrame;
    /**
     * The starting floor gives an initial RMS gate of max(180, 240 * 2) = 480.
     */
    private double noiseFloor = 240.0D;

    SpeechActivityDetector() {
        denoiser = RNNoiseManager.createDenoiser();
        if (denoiser != null) {
            rnnoiseFrame = new short[denoiser.getFrameSize()];
            Anshar.LOGGER.info("Subaru speech recognition is using RNNoise VAD");
        } else {
            Anshar.LOGGER.warn("RNNoise VAD is unavailable; Subaru speech recognition is using adaptive energy VAD");
        }
    }

    boolean isSpeech(short[] audio48Khz) {
        if (audio48Khz == null || audio48Khz.length == 0) {
            return false;
        }

        double squaredSum = 0.0D;
        int peak = 0;
        for (short sample : audio48Khz) {
            double value = sample;
            squaredSum += value * value;
            peak = Math.max(peak, Math.abs(sample));
        }
        double rms = Math.sqrt(squaredSum / audio48Khz.length);
        float speechProbability = measureSpeechProbability(audio48Khz);
        boolean rnnoiseSpeech = speechProbability >= RNNOISE_SPEECH_THRESHOLD;
        // Energy speech needs both loudness and a transient: RMS at least 480 with the default
        // floor and a peak of at least 450.
        boolean energySpeech = rms >= Math.max(MINIMUM_RMS_THRESHOLD, noiseFloor * NOISE_MULTIPLIER) && peak >= MINIMUM_PEAK;
        boolean speech = rnnoiseSpeech || energySpeech;

        if (!speech) {
            // Exponential average with a 3% weight; the clamp to 60..4000 limits how far one frame
            // can move it. RMS 100 moves a floor of 240 to 232.8 + 3 = 235.8.
            double boundedRms = Math.clamp(rms, 60.0D, 4000.0D);
            noiseFloor = noiseFloor * 0.97D + boundedRms * 0.03D;
        }
        return speech;
    }

    /**
     * Resets only the noise floor; the denoiser and its state stay as they are.
     */
    void reset() {
        noiseFloor = 240.0D;
    }

    private float measureSpeechProbability(short[] audio48Khz) {
        if (denoiser == null || rnnoiseFrame == null) {
            // Returns -1 when RNNoise is absent, which is always below the threshold, so only the
            // energy gate decides.
            return -1.0F;
        }

        float maximumProbability = -1.0F;
        try {
            // Only whole frames are scored and any trailing partial frame is skipped; input
            // shorter than one frame keeps the result at -1.
            for (int offset = 0; offset + rnnoiseFrame.length <= audio48Khz.length; offset += rnnoiseFrame.length) {
                System.arraycopy(audio48Khz, offset, rnnoiseFrame, 0, rnnoiseFrame.length);
                maximumProbability = Math.max(maximumProbability, denoiser.getSpeechProbability(rnnoiseFrame));
            }
        } catch (RuntimeException exception) {
            Anshar.LOGGER.warn("RNNoise VAD failed; switching Subaru speech recognition to adaptive energy VAD", exception);
            denoiser.close();
            denoiser = null;
            rnnoiseFrame = null;
        }
        return maximumProbability;
    }

    @Override
    public void close() {
        // Releasing and nulling makes repeated close calls harmless.
        if (denoiser != null) {
            denoiser.close();
            denoiser = null;
            rnnoiseFrame = null;
        }
    }
}
