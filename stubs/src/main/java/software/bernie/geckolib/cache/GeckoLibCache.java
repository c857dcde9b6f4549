// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.cache.GeckoLibCache
package software.bernie.geckolib.cache;

public class GeckoLibCache {
}
