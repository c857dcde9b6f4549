// Stand-in for noellesroles' BodyDeathReasonComponent (not served by any registry): what a coroner reads off a body, here whether a vulture fed on it.
package org.agmas.noellesroles.coroner;

import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class BodyDeathReasonComponent implements AutoSyncedComponent {
    public static final ComponentKey<BodyDeathReasonComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("noellesroles", "body_death_reason"), BodyDeathReasonComponent.class);

    private final PlayerBodyEntity body;
    public boolean vultured;

    public BodyDeathReasonComponent(PlayerBodyEntity body) { this.body = body; }

    public void sync() { KEY.sync(body); }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) { vultured = tag.method_10577("vultured"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) { tag.method_10556("vultured", vultured); }
}
