// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.util.AnnounceWelcomePayload
package dev.doctor4t.wathe.util;

public class AnnounceWelcomePayload {
}
