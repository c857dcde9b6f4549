// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.client.utils.InstinctManager
package org.agmas.noellesroles.client.utils;

public class InstinctManager {
}
