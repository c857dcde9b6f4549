// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.NormalRole
package io.wifi.starrailexpress.api;

public class NormalRole {
}
