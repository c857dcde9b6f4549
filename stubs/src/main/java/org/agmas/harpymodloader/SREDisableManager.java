// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.SREDisableManager
package org.agmas.harpymodloader;

public class SREDisableManager {
}
