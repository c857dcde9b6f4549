// Stand-in for Simple Voice Chat's ClientSoundEvent (not served by any registry): one frame of the local microphone's audio (48 kHz mono PCM) before it is sent.
package de.maxhenkel.voicechat.api.events;

public class ClientSoundEvent implements Event {
    private short[] rawAudio;
    private final boolean whispering;
    private boolean cancelled;

    public ClientSoundEvent(short[] rawAudio, boolean whispering) {
        this.rawAudio = rawAudio;
        this.whispering = whispering;
    }

    public short[] getRawAudio() {
        return rawAudio;
    }

    public void setRawAudio(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }

    public boolean isWhispering() {
        return whispering;
    }

    @Override public boolean isCancellable() { return true; }

    @Override public boolean cancel() {
        cancelled = true;
        return true;
    }

    @Override public boolean isCancelled() { return cancelled; }
}
