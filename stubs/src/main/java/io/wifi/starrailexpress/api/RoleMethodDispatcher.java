// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.RoleMethodDispatcher
package io.wifi.starrailexpress.api;

public class RoleMethodDispatcher {
}
