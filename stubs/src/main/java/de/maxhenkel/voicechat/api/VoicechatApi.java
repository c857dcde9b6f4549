// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.api.VoicechatApi
package de.maxhenkel.voicechat.api;

public class VoicechatApi {
}
