// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.GameMode
package dev.doctor4t.wathe.api;

public class GameMode {
}
