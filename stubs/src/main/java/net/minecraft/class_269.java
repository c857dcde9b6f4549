// Stand-in for Minecraft's Scoreboard (not served by any registry): the stand-in keeps no objectives or teams; it is the holder scoreboard components attach to.
package net.minecraft;

public class class_269 {
}
