// Stand-in skeleton (generated; to be filled): de.maxhenkel.voicechat.natives.Denoiser
package de.maxhenkel.voicechat.natives;

public class Denoiser {
}
