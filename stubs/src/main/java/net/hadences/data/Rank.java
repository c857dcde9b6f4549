// Stand-in skeleton (generated; to be filled): net.hadences.data.Rank
package net.hadences.data;

public class Rank {
}
