// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.util.Color
package software.bernie.geckolib.util;

public class Color {
}
