/*
 * Keeps filter history and decimation phase between calls, so consecutive chunks join into one
 * continuous downsampled stream. Each input sample goes into a circular delay line, and every
 * third one triggers a full convolution with a precomputed, normalized Blackman-windowed sinc
 * kernel. reset clears both the history and the phase before an unrelated stream.
 */
package net.welbero.anshar.client.voice;

import java.util.Arrays;

/**
 * Downsamples audio by a factor of three with a windowed-sinc FIR low-pass filter.
 */
final class BandLimitedResampler {
    private static final int DECIMATION = 3;
    private static final int FILTER_TAPS = 255;
    /**
     * The cutoff is in cycles per input sample; 0.15 lies below the output Nyquist limit of 1/6,
     * about 0.167, so content that would alias is reduced.
     */
    private static final double NORMALIZED_CUTOFF = 0.15D;
    private static final double[] COEFFICIENTS = createCoefficients();

    /**
     * Circular history of the last 255 inputs; writeIndex points to the slot that will be
     * overwritten next.
     */
    private final short[] delayLine = new short[FILTER_TAPS];
    private int writeIndex;
    /**
     * Counts input samples modulo 3, and an output is produced when it is 0. It carries across
     * calls so the chunk size need not be a multiple of 3.
     */
    private int phase;

    short[] resample(short[] input) {
        if (input == null || input.length == 0) {
            return new short[0];
        }

        // Allocates ceil(n / 3), for example 4 for 10 samples; a nonzero starting phase can yield
        // fewer, and the copy trims the unused tail.
        short[] output = new short[(input.length + DECIMATION - 1) / DECIMATION];
        int outputIndex = 0;

        for (short sample : input) {
            delayLine[writeIndex] = sample;
            writeIndex = (writeIndex + 1) % FILTER_TAPS;

            if (phase == 0) {
                output[outputIndex++] = filterNewestSample();
            }
            phase = (phase + 1) % DECIMATION;
        }

        return outputIndex == output.length ? output : Arrays.copyOf(output, outputIndex);
    }

    void reset() {
        Arrays.fill(delayLine, (short) 0);
        writeIndex = 0;
        phase = 0;
    }

    private short filterNewestSample() {
        double value = 0.0D;
        // Starts from the newest sample, one slot behind writeIndex and wrapping to the end, then
        // walks backwards.
        int sampleIndex = writeIndex - 1;
        if (sampleIndex < 0) {
            sampleIndex = FILTER_TAPS - 1;
        }

        for (int tap = 0; tap < FILTER_TAPS; tap++) {
            value += COEFFICIENTS[tap] * delayLine[sampleIndex];
            if (--sampleIndex < 0) {
                sampleIndex = FILTER_TAPS - 1;
            }
        }

        // Rounds and clamps to the 16-bit range, so filter overshoot saturates instead of
        // wrapping.
        return (short) Math.clamp(Math.round(value), Short.MIN_VALUE, Short.MAX_VALUE);
    }

    private static double[] createCoefficients() {
        double[] coefficients = new double[FILTER_TAPS];
        int center = FILTER_TAPS / 2;
        double sum = 0.0D;
        for (int tap = 0; tap < FILTER_TAPS; tap++) {
            int offset = tap - center;
            // At offset 0 the sinc limit is 2 * cutoff = 0.3, which avoids dividing by zero.
            double sinc = offset == 0
                    ? 0.3D
                    : Math.sin(2.0D * Math.PI * NORMALIZED_CUTOFF * offset) / (Math.PI * offset);
            // Exact Blackman: 0.42 - 0.5cos(2pi x) + 0.08cos(4pi x).
            double window = 0.42D
                    - 0.5D * Math.cos(2.0D * Math.PI * tap / (FILTER_TAPS - 1))
                    + 0.08D * Math.cos(4.0D * Math.PI * tap / (FILTER_TAPS - 1));
            coefficients[tap] = sinc * window;
            sum += coefficients[tap];
        }
        // Dividing by the sum gives the kernel a DC gain of exactly 1, so a constant input comes
        // out unchanged.
        for (int tap = 0; tap < coefficients.length; tap++) {
            coefficients[tap] /= sum;
        }
        return coefficients;
    }
}
