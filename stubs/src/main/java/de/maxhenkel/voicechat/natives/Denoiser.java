// Stand-in for Simple Voice Chat's RNNoise Denoiser (not served by any registry): scores speech per audio frame; no native one exists here.
package de.maxhenkel.voicechat.natives;

public interface Denoiser {
    int getFrameSize();

    float getSpeechProbability(short[] frame);

    void close();
}
