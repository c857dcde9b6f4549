/*
 * Plugs into the voice chat API under plugin id anshar and listens for client sound events. Each
 * captured sound is cancelled while SubaruSpeechRecognitionClient asks for outgoing audio to be
 * muted; otherwise its raw audio is handed to that client.
 */
package net.welbero.anshar.voice;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import net.welbero.anshar.client.voice.SubaruSpeechRecognitionClient;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class AnsharVoicechatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        return "anshar";
    }

    @Override
    public void initialize(VoicechatApi api) {
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // In a server environment the handler is never registered, so onClientSound runs only on
        // clients.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            registration.registerEvent(ClientSoundEvent.class, this::onClientSound);
        }
    }

    private void onClientSound(ClientSoundEvent event) {
        if (SubaruSpeechRecognitionClient.shouldMuteOutgoingAudio()) {
            // Returning here keeps muted audio from also being passed to submit.
            event.cancel();
            return;
        }
        SubaruSpeechRecognitionClient.submit(event.getRawAudio());
    }
}
