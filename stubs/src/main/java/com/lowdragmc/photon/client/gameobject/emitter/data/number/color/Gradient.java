// Stand-in for Photon's Gradient (not served by any registry): a colour function over time backed by a GradientColor.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import com.lowdragmc.lowdraglib2.math.GradientColor;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public record Gradient(GradientColor gradientColor) implements NumberFunction {
    @Override
    public Number get(float t) { return gradientColor.getColor(t); }
}
