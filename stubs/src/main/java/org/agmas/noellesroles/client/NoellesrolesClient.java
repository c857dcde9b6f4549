// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.client.NoellesrolesClient
package org.agmas.noellesroles.client;

public class NoellesrolesClient {
}
