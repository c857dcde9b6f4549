// Stand-in skeleton (generated; to be filled): net.fabricmc.api.Environment
package net.fabricmc.api;

public @interface Environment {
}
