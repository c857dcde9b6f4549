// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.event.ShouldDropOnDeath
package dev.doctor4t.wathe.api.event;

public class ShouldDropOnDeath {
}
