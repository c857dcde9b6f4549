// Stand-in skeleton (generated; to be filled): com.lowdragmc.lowdraglib2.math.GradientColor
package com.lowdragmc.lowdraglib2.math;

public class GradientColor {
}
