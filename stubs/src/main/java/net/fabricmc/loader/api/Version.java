// Stand-in for Fabric Loader's Version (not served by any registry): a mod version as written in its metadata.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
