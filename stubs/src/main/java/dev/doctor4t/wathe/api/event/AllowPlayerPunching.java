// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.event.AllowPlayerPunching
package dev.doctor4t.wathe.api.event;

public class AllowPlayerPunching {
}
