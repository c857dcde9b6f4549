// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.packet.BroadcastMessageS2CPacket
package org.agmas.noellesroles.packet;

public class BroadcastMessageS2CPacket {
}
