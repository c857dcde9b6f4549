// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.client.WatheClient
package dev.doctor4t.wathe.client;

public class WatheClient {
}
