// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.component.WorldModifierComponent
package org.agmas.harpymodloader.component;

public class WorldModifierComponent {
}
