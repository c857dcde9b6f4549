// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.modifiers.HMLModifiers
package org.agmas.harpymodloader.modifiers;

public class HMLModifiers {
}
