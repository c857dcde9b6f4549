// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.WatheGameModes
package dev.doctor4t.wathe.api;

public class WatheGameModes {
}
