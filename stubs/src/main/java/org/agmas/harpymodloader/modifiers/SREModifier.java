// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.modifiers.SREModifier
package org.agmas.harpymodloader.modifiers;

public class SREModifier {
}
