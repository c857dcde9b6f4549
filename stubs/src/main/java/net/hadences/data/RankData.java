// Stand-in skeleton (generated; to be filled): net.hadences.data.RankData
package net.hadences.data;

public class RankData {
}
