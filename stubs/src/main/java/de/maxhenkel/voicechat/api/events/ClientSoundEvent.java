// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.api.events.ClientSoundEvent
package de.maxhenkel.voicechat.api.events;

public class ClientSoundEvent {
}
