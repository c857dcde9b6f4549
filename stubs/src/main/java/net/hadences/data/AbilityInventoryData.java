// Stand-in skeleton (generated; to be filled): net.hadences.data.AbilityInventoryData
package net.hadences.data;

public class AbilityInventoryData {
}
