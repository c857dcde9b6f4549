// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.TMMRoles
package io.wifi.starrailexpress.api;

public class TMMRoles {
}
