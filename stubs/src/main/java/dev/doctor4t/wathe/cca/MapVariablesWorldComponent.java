// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.MapVariablesWorldComponent
package dev.doctor4t.wathe.cca;

public class MapVariablesWorldComponent {
}
