// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.Harpymodloader
package org.agmas.harpymodloader;

public class Harpymodloader {
}
