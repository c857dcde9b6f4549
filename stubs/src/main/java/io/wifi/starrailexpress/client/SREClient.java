// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.client.SREClient
package io.wifi.starrailexpress.client;

public class SREClient {
}
