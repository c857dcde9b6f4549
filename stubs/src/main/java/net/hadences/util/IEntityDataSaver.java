// Stand-in skeleton (generated; to be filled): net.hadences.util.IEntityDataSaver
package net.hadences.util;

public class IEntityDataSaver {
}
