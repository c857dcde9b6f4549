// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.api.VoicechatPlugin
package de.maxhenkel.voicechat.api;

public interface VoicechatPlugin {
}
