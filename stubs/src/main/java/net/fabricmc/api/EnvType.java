// Stand-in skeleton (generated; to be filled): net.fabricmc.api.EnvType
package net.fabricmc.api;

public class EnvType {
}
