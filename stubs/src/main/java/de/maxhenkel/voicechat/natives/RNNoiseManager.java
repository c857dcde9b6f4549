// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.natives.RNNoiseManager
package de.maxhenkel.voicechat.natives;

public class RNNoiseManager {
}
