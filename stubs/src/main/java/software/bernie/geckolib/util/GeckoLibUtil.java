// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.util.GeckoLibUtil
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
