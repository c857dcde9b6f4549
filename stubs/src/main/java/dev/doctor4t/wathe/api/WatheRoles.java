// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.WatheRoles
package dev.doctor4t.wathe.api;

public class WatheRoles {
}
