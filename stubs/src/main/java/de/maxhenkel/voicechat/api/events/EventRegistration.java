// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.api.events.EventRegistration
package de.maxhenkel.voicechat.api.events;

public class EventRegistration {
}
