// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.util.RenderUtil
package software.bernie.geckolib.util;

public class RenderUtil {
}
