// Stand-in skeleton (generated; to be filled): net.hadences.data.CombatModeData
package net.hadences.data;

public class CombatModeData {
}
