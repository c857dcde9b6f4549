// Stand-in for Simple Voice Chat's VoicechatApi (not served by any registry): the API object handed to plugins at initialize.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
