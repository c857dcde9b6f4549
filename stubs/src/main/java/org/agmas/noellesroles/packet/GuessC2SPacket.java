// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.packet.GuessC2SPacket
package org.agmas.noellesroles.packet;

public class GuessC2SPacket {
}
