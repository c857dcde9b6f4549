// Stand-in skeleton (generated; to be filled): net.hadences.data.CursedEnergyData
package net.hadences.data;

public class CursedEnergyData {
}
