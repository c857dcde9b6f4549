// Stand-in for Fabric Loader's global property service (FabricGlobalPropertyService): the blackboard sponge-mixin and MixinExtras keep their shared state on.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Keeps every property in one static map keyed by the key's name, so all instances share it;
 * setting null removes the entry.
 */
public final class StandinGlobalPropertyService implements IGlobalPropertyService {
    private static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<>();

    private record Key(String name) implements IPropertyKey {
    }

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(((Key) key).name()); }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) PROPERTIES.remove(((Key) key).name());
        else PROPERTIES.put(((Key) key).name(), value);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) PROPERTIES.getOrDefault(((Key) key).name(), defaultValue); }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(((Key) key).name());
        return value != null ? value.toString() : defaultValue;
    }
}
