// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.MapEffect
package dev.doctor4t.wathe.api;

public class MapEffect {
}
