// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.modifiers.Modifier
package org.agmas.harpymodloader.modifiers;

public class Modifier {
}
